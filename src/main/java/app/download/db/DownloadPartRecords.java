/*
 * Mirrors "download_parts" in memory: the constructor loads every row into the store, then deletes
 * the parts of any download id that the download records no longer hold. addIfAbsent adds a new
 * part to the store and queues its insert only when the store's set lacks it. UpdatePart builds
 * the queued write of a part's progress columns, matched on download id and part number. Access to
 * the store after loading holds DatabaseLock.lock.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.collections.SongList;
import database.DeleteWhere;
import database.InsertRow;
import database.UpdateRows;
import db.dao.AppDatabaseHelper;
import db.dao.DaoRegistry;
import app.download.model.DownloadPartInfo;
import app.download.model.RequestEntry;
import persistence.DatabaseWriter;
import core.DownloadPartSerializer;
import sync.DatabaseLock;

/**
 * In-memory mirror of "download_parts", keyed by download id. A single part is addressed by id
 * plus part number.
 */
public class DownloadPartRecords {
  /**
   * Holds the loaded and added parts; its itemSet is what addIfAbsent checks for duplicates.
   */
  public SongList partStore = new SongList();
  public DatabaseWriter writer;

  public static class UpdatePart extends UpdateRows{
    public UpdatePart(DownloadPartInfo part) {
      // Writes chunkStart, chunkPos and downloaded for one part, leaving size and the seventh
      // column as stored.
      super("n$a", "download_parts", "id=? AND partId=?", toKeys(part), partValues(part));
    }
    /**
     * The order matches the placeholders in "id=? AND partId=?": download id first, then the part number.
     */
    private static long[] toKeys(DownloadPartInfo part){
      return new long[]{part.downloadId, part.partNumber};
    }
    private static ContentValues partValues(DownloadPartInfo part){
      ContentValues contentValues = new ContentValues(3);
      contentValues.put("chunkStart", part.chunkStart);
      contentValues.put("chunkPos", part.position);
      contentValues.put("downloaded", part.downloadedBytes);
      return contentValues;
    }
  }

  public DownloadPartRecords(){
    this.writer = DatabaseWriter.getInstance();
    SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance().getReadableDatabase();
    // Columns are read by position: id, partId, chunkStart, chunkPos, downloaded, size, then a
    // seventh value read as a long into url.
    Cursor query = readableDatabase.query("download_parts", null, null, null, null, null, null);
    ArrayList arrayList = new ArrayList(query.getCount());
    query.moveToFirst();
    while (!query.isAfterLast()) {
      long id = query.getLong(0);
      long partId = query.getLong(1);
      long chunkStart = query.getLong(2);
      long chunkPos = query.getLong(3);
      long downloaded = query.getLong(4);
      long size = query.getLong(5);
      long url = query.getLong(6);
      arrayList.add(new DownloadPartInfo(id, partId, chunkStart, chunkPos, downloaded, size, url));
      query.moveToNext();
    }
    query.close();
    Iterator it = arrayList.iterator();
    while (it.hasNext()) {
      DownloadPartInfo downloadPart = (DownloadPartInfo)it.next();
      this.partStore.add(downloadPart);
    }
    List<DownloadPartInfo> items;
    synchronized (DatabaseLock.lock){
      items = this.partStore.getFiltered();
    }
    // Drop rows whose download no longer exists
    List<RequestEntry> arrayList2 = DaoRegistry.getDownloadDao().getAll();
    // Orphan ids are gathered in a set, so a download with many parts is deleted once. For
    // example, parts of downloads 4, 4, 4 and 6 with only download 6 present give one
    // deleteById(4).
    HashSet hashSet = new HashSet(items.size());
    Iterator it2 = ((ArrayList) items).iterator();
    while (it2.hasNext()) {
      DownloadPartInfo downloadPart2 = (DownloadPartInfo)it2.next();
      Iterator it3 = ((ArrayList) arrayList2).iterator();
      RequestEntry cacheInfo = null;
      while (true) {
        if (it3.hasNext()) {
          cacheInfo = (RequestEntry)it3.next();
          if (cacheInfo.id != downloadPart2.downloadId) {
          } else {
            break;
          }
        } else {
          cacheInfo = null;
          break;
        }
      }
      if (cacheInfo == null) {
        hashSet.add(Long.valueOf(downloadPart2.downloadId));
      }
    }
    Iterator it4 = hashSet.iterator();
    while (it4.hasNext()) {
      deleteById(((Long)it4.next()).longValue());
    }
  }

  /**
   * Clears every part of the download from memory and queues a single delete on the id column.
   */
  public void deleteById(long downloadId){
    synchronized (DatabaseLock.lock){
      this.partStore.removeByKey(downloadId);
      this.writer.enqueue(new DeleteWhere("download_parts", "id", downloadId));
    }
  }

  /**
   * Duplicates are judged by the set's equality on DownloadPartInfo, and a part already present
   * causes neither an add nor an insert.
   */
  public void addIfAbsent(DownloadPartInfo part){
    synchronized (DatabaseLock.lock){
      if (!this.partStore.itemSet.contains(part)) {
        this.partStore.add(part);
        // The insert values come from DownloadPartSerializer.toValues, and the row reaches the
        // table only when the writer runs it.
        this.writer.enqueue(new InsertRow("download_parts", DownloadPartSerializer.toValues(part)));
      }
    }
  }
}
