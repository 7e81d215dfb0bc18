/*
 * Loads every row of "download_mpeg_dash_manifest_info" into an in-memory store. Still in the
 * constructor, it deletes the entries of any download id that the download records no longer hold.
 * Removal goes through deleteById, which clears the store and queues a delete on the
 * DatabaseWriter, both under DatabaseLock.lock.
 */
package app.download.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.collections.FileList;
import database.DeleteWhere;
import db.dao.AppDatabaseHelper;
import db.dao.DaoRegistry;
import app.download.model.FileItem;
import app.download.model.RequestEntry;
import persistence.DatabaseWriter;
import sync.DatabaseLock;

public class MpegDashManifestRecords {
  /**
   * Holds the loaded manifest entries; after loading, this class only removes entries from it.
   */
  public FileList manifestStore = new FileList();
  public DatabaseWriter writer;

  public MpegDashManifestRecords() {
    this.writer = DatabaseWriter.getInstance();
    SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance().getReadableDatabase();
    // Columns are read by position: id, size, then the manifest string.
    Cursor query = readableDatabase.query("download_mpeg_dash_manifest_info", null, null, null, null, null, null);
    ArrayList arrayList = new ArrayList(query.getCount());
    query.moveToFirst();
    while (!query.isAfterLast()) {
      long id = query.getLong(0);
      long size = query.getLong(1);
      String manifest = query.getString(2);
      arrayList.add(new FileItem(id, size, manifest));
      query.moveToNext();
    }
    query.close();
    Iterator it = arrayList.iterator();
    while (it.hasNext()) {
      FileItem manifestInfo = (FileItem)it.next();
      this.manifestStore.add(manifestInfo);
    }
    List<FileItem> items;
    synchronized (DatabaseLock.lock){
      items = this.manifestStore.getFiltered();
    }
    // Drop rows whose download no longer exists
    List<RequestEntry> all = DaoRegistry.getDownloadDao().getAll();
    // Ids are gathered in a set, so each orphan download is deleted once. For example, two entries
    // for id 8 with no download 8 give one deleteById(8).
    HashSet hashSet = new HashSet(items.size());
    Iterator it2 = ((ArrayList) items).iterator();
    while (it2.hasNext()){
      FileItem manifestInfo2 = (FileItem)it2.next();
      Iterator it3 = ((ArrayList) all).iterator();
      RequestEntry cacheInfo = null;
      while (true) {
        if (it3.hasNext()) {
          cacheInfo = (RequestEntry)it3.next();
          if (cacheInfo.id != manifestInfo2.id) {
          } else {
            break;
          }
        } else {
          cacheInfo = null;
          break;
        }
      }
      if (cacheInfo == null) {
        hashSet.add(Long.valueOf(manifestInfo2.id));
      }
    }
    Iterator it4 = hashSet.iterator();
    while (it4.hasNext()) {
      deleteById(((Long)it4.next()).longValue());
    }
  }

  /**
   * Memory changes at once, and the table row goes when the writer runs the DeleteWhere.
   */
  public void deleteById(long id) {
    synchronized (DatabaseLock.lock){
      this.manifestStore.removeByKey(id);
      this.writer.enqueue(new DeleteWhere("download_mpeg_dash_manifest_info", "id", id));
    }
  }
}
