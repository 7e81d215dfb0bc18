/*
 * Mirrors "download_m3u8_playlists" in memory: the constructor loads every row into the store,
 * then deletes the playlists of any download id that the download records lack. addIfAbsent adds a
 * stream and queues its insert only when the store's set does not already hold it. getPlaylists
 * returns the store's entries for one download id. Access to the store after loading holds
 * DatabaseLock.lock.
 */
package app.download.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.collections.PhotoList;
import database.DeleteWhere;
import database.InsertRow;
import db.dao.AppDatabaseHelper;
import db.dao.DaoRegistry;
import app.download.model.RequestEntry;
import app.download.model.TaskRecord;
import persistence.DatabaseWriter;
import sync.DatabaseLock;
import utils.MediaUtils;

public class M3u8PlaylistRecords {
  /**
   * Holds the loaded and added streams; its itemSet decides what counts as already present.
   */
  public PhotoList playlistStore = new PhotoList();
  public DatabaseWriter writer;

  public M3u8PlaylistRecords() {
    this.writer = DatabaseWriter.getInstance();
    SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance().getReadableDatabase();
    // Columns are read by position: id, content type, codecs, width, height, frame rate,
    // bandwidth, then a string at index 7 that is passed last to TaskRecord.
    Cursor query = readableDatabase.query("download_m3u8_playlists", null, null, null, null, null, null);
    ArrayList arrayList = new ArrayList(query.getCount());
    query.moveToFirst();
    while (!query.isAfterLast()) {
      long id = query.getLong(0);
      int contentType = query.getInt(1);
      String codecs = query.getString(2);
      int width = query.getInt(3);
      int height = query.getInt(4);
      int frameRate = query.getInt(5);
      int bandwidth = query.getInt(6);
      arrayList.add(new TaskRecord(id, contentType, codecs, width, height, frameRate, bandwidth, query.getString(7)));
      query.moveToNext();
    }
    query.close();
    Iterator it = arrayList.iterator();
    while (it.hasNext()) {
      TaskRecord m3u8Stream = (TaskRecord)it.next();
      this.playlistStore.add(m3u8Stream);
    }
    List<TaskRecord> items;
    synchronized (DatabaseLock.lock){
      items = this.playlistStore.getFiltered();
    }
    // Drop rows whose download no longer exists
    List<RequestEntry> all = DaoRegistry.getDownloadDao().getAll();
    // Ids are collected in a set first, so a download with several stream rows is deleted once.
    HashSet hashSet = new HashSet(items.size());
    Iterator it2 = ((ArrayList) items).iterator();
    while (it2.hasNext()) {
      TaskRecord m3u8Stream2 = (TaskRecord)it2.next();
      Iterator it3 = ((ArrayList) all).iterator();
      RequestEntry cacheInfo = null;
      while (true) {
        if (it3.hasNext()) {
          cacheInfo = (RequestEntry)it3.next();
          if (cacheInfo.id != m3u8Stream2.id) {
          } else {
            break;
          }
        } else {
          cacheInfo = null;
          break;
        }
      }
      if (cacheInfo == null) {
        hashSet.add(Long.valueOf(m3u8Stream2.id));
      }
    }
    Iterator it4 = hashSet.iterator();
    while (it4.hasNext()) {
      deleteById(((Long)it4.next()).longValue());
    }
  }

  /**
   * Removes all streams of the download from memory and queues one delete on the id column.
   */
  public void deleteById(long arg) {
    synchronized (DatabaseLock.lock){
      this.playlistStore.removeByKey(arg);
      this.writer.enqueue(new DeleteWhere("download_m3u8_playlists", "id", arg));
    }
  }

  /**
   * A stream equal to one already in the set causes no add and no insert, so a repeated call does
   * not duplicate rows.
   */
  public void addIfAbsent(TaskRecord stream) {
    synchronized (DatabaseLock.lock){
      if (!this.playlistStore.itemSet.contains(stream)) {
        this.playlistStore.add(stream);
        DatabaseWriter databaseWriter = this.writer;
        // The row values come from MediaUtils.streamToValues.
        InsertRow insertRow = new InsertRow("download_m3u8_playlists", MediaUtils.streamToValues(stream));
        try {
          databaseWriter.queue.put(insertRow);
        } catch (InterruptedException e) {
          // An interrupt still queues the row, as the unbounded queue takes it at once, and is
          // kept for the caller.
          databaseWriter.queue.add(insertRow);
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  public List<TaskRecord> getPlaylists(long arg) {
    synchronized (DatabaseLock.lock){
      // Lookups are by download id and run under the lock, so they do not interleave with adds or
      // deletes.
      return this.playlistStore.findByKey(arg);
    }
  }
}
