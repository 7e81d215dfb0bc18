/*
 * Mirrors "download_mpeg_dash_playlist_ids" in memory: each row becomes a TrackFormat, which is
 * wrapped with its download id in a KeyedValue and placed in the store. The constructor then
 * deletes the entries whose download id the download records lack. addIfAbsent adds an entry and
 * queues its insert only when the store's set lacks it, and getPlaylistIds returns the entries of
 * one download id. Access to the store after loading holds DatabaseLock.lock, and table writes are
 * queued on the DatabaseWriter.
 */
package app.download.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.collections.ClipList;
import database.DeleteWhere;
import database.InsertRow;
import db.dao.AppDatabaseHelper;
import db.dao.DaoRegistry;
import app.media.net.TrackFormat;
import app.download.model.KeyedValue;
import app.download.model.RequestEntry;
import persistence.DatabaseWriter;
import common.MpegDashPlaylistIdSerializer;
import sync.DatabaseLock;

public class MpegDashPlaylistIdRecords {
  /**
   * Holds the loaded and added entries; its itemSet decides duplicates for addIfAbsent.
   */
  public ClipList playlistIdStore = new ClipList();
  public DatabaseWriter writer;

  public MpegDashPlaylistIdRecords() {
    this.writer = DatabaseWriter.getInstance();
    SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance().getReadableDatabase();
    // Columns are read by position: id, then the nine TrackFormat fields from track type to
    // bitrate, in constructor order.
    Cursor query = readableDatabase.query("download_mpeg_dash_playlist_ids", null, null, null, null, null, null);
    ArrayList arrayList = new ArrayList(query.getCount());
    query.moveToFirst();
    while (!query.isAfterLast()) {
      long id = query.getLong(0);
      int trackType = query.getInt(1);
      String label = query.getString(2);
      String sampleMimeType = query.getString(3);
      String language = query.getString(4);
      int roleFlags = query.getInt(5);
      int width = query.getInt(6);
      int height = query.getInt(7);
      int selectionFlags = query.getInt(8);
      int bitrate = query.getInt(9);
      TrackFormat trackInfo = new TrackFormat(trackType, label, sampleMimeType, language, roleFlags, width, height, selectionFlags, bitrate);
      arrayList.add(new KeyedValue(id, trackInfo));
      query.moveToNext();
    }
    query.close();
    Iterator it = arrayList.iterator();
    while (it.hasNext()) {
      KeyedValue keyed = (KeyedValue)it.next();
      this.playlistIdStore.add(keyed);
    }
    List<KeyedValue> items;
    synchronized (DatabaseLock.lock){
      items = this.playlistIdStore.getFiltered();
    }
    // Drop rows whose download no longer exists
    List<RequestEntry> all = DaoRegistry.getDownloadDao().getAll();
    // Ids are collected in a set, so a download with several track rows triggers one deleteById.
    HashSet hashSet = new HashSet(items.size());
    Iterator it2 = ((ArrayList) items).iterator();
    while (it2.hasNext()) {
      KeyedValue keyed2 = (KeyedValue)it2.next();
      Iterator it3 = ((ArrayList) all).iterator();
      RequestEntry cacheInfo = null;
      while (true) {
        if (it3.hasNext()) {
          cacheInfo = (RequestEntry)it3.next();
          if (cacheInfo.id != keyed2.id) {
          } else {
            break;
          }
        } else {
          cacheInfo = null;
          break;
        }
      }
      if (cacheInfo == null) {
        hashSet.add(Long.valueOf(keyed2.id));
      }
    }
    Iterator it4 = hashSet.iterator();
    while (it4.hasNext()) {
      deleteById(((Long)it4.next()).longValue());
    }
  }

  /**
   * Removes every entry of the download from memory and queues one delete on the id column.
   */
  public void deleteById(long arg) {
    synchronized (DatabaseLock.lock){
      this.playlistIdStore.removeByKey(arg);
      this.writer.enqueue(new DeleteWhere("download_mpeg_dash_playlist_ids", "id", arg));
    }
  }

  /**
   * An entry equal to one already in the set causes no add and no insert.
   */
  public void addIfAbsent(KeyedValue playlist) {
    synchronized (DatabaseLock.lock){
      if (!this.playlistIdStore.itemSet.contains(playlist)) {
        this.playlistIdStore.add(playlist);
        DatabaseWriter databaseWriter = this.writer;
        // The row values come from MpegDashPlaylistIdSerializer.toValues.
        InsertRow insertRow = new InsertRow("download_mpeg_dash_playlist_ids", MpegDashPlaylistIdSerializer.toValues(playlist));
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

  /**
   * Runs under the lock, so the lookup does not interleave with adds or deletes.
   */
  public List<KeyedValue> getPlaylistIds(long id) {
    synchronized (DatabaseLock.lock){
      return this.playlistIdStore.findByKey(id);
    }
  }
}
