/*
 * Loads every row of the "download_files" table into an in-memory store at construction, then
 * drops the rows whose download id is missing from the download records reached through
 * DaoRegistry, so those records must be loadable before this constructor runs. After loading,
 * reads go to the in-memory store under DatabaseLock.lock, and table writes are queued on the
 * DatabaseWriter rather than run here. The nested UpdateFile classes each build a one-column
 * update for a single file row, matched on download id and fileId through toKeys.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.collections.TaskList;
import database.DeleteWhere;
import database.UpdateRows;
import db.dao.AppDatabaseHelper;
import db.dao.DaoRegistry;
import valnonix.apps.libcommon.http.HttpRequest;
import app.download.model.QueueItem;
import app.download.model.RequestEntry;
import persistence.DatabaseWriter;
import sync.DatabaseLock;

/**
 * In-memory mirror of "download_files", grouped by download id. A single row is addressed by id
 * plus fileId.
 */
public class DownloadFileRecords {
  /**
   * Holds every loaded file row; all reads and removals after construction go through it under
   * DatabaseLock.lock.
   */
  public TaskList fileStore = new TaskList();
  /**
   * Receives the queued deletes; it is set from DatabaseWriter.getInstance() before the table is
   * read.
   */
  public DatabaseWriter writer;

  public static class UpdateFileFinished extends UpdateRows{
    /**
     * Like the three classes below, this updates one column of one row, and its where-arguments
     * come from toKeys, so they follow the placeholder order.
     */
    public UpdateFileFinished(QueueItem item) {
      super("j$b", "download_files", "id=? AND fileId=?", toKeys(item), finishedValues(item));
    }
    private static ContentValues finishedValues(QueueItem item){
      ContentValues contentValues = new ContentValues(1);
      contentValues.put("isDownloadFinished", item.downloadFinished);
      return contentValues;
    }
  }

  public static class UpdateFileResumeAllowed extends UpdateRows{
    public UpdateFileResumeAllowed(QueueItem item) {
      super("j$c", "download_files", "id=? AND fileId=?", toKeys(item), resumeValues(item));
    }
    private static ContentValues resumeValues(QueueItem item){
      ContentValues contentValues = new ContentValues(1);
      contentValues.put("resumeAllowed", item.resumeAllowed);
      return contentValues;
    }
  }

  public static class UpdateFileSize extends UpdateRows{
    public UpdateFileSize(QueueItem item) {
      super("j$d", "download_files", "id=? AND fileId=?", toKeys(item), sizeValues(item));
    }
    private static ContentValues sizeValues(QueueItem item){
      ContentValues contentValues = new ContentValues(1);
      contentValues.put("size", item.size);
      return contentValues;
    }
  }

  public static class UpdateFileDownloaded extends UpdateRows{
    public UpdateFileDownloaded(QueueItem item) {
      super("j$a", "download_files", "id=? AND fileId=?", toKeys(item), downloadedValues(item));
    }
    private static ContentValues downloadedValues(QueueItem item){
      ContentValues contentValues = new ContentValues(1);
      contentValues.put("downloaded", item.downloaded);
      return contentValues;
    }
  }

  /**
   * Where-arguments in placeholder order for "id=? AND fileId=?": the download id first, then
   * fileId.
   */
  public static long[] toKeys(QueueItem item){
    return new long[]{item.id, item.fileId};
  }

  public DownloadFileRecords() {
    this.writer = DatabaseWriter.getInstance();
    SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance().getReadableDatabase();
    // The null projection returns every column, and the loop reads them by position, so it relies
    // on the table's column order: id, fileId, url, referer, origin, path, downloaded, size, then
    // the two flags.
    Cursor query = readableDatabase.query("download_files", null, null, null, null, null, null);
    ArrayList arrayList = new ArrayList();
    // On an empty table the cursor is already after the last row, so the loop body never runs.
    query.moveToFirst();
    while (!query.isAfterLast()) {
      long id = query.getLong(0);
      long fileId = query.getLong(1);
      String url = query.getString(2);
      String referer = query.getString(3);
      String origin = query.getString(4);
      String path = query.getString(5);
      long downloaded = query.getLong(6);
      long size = query.getLong(7);
      // Flags are stored as integers, and any nonzero value reads as true.
      boolean resumeAllowed = query.getLong(8) != 0;
      boolean downloadFinished = query.getLong(9) != 0;
      HttpRequest request = new HttpRequest(url, referer, origin);
      arrayList.add(new QueueItem(id, fileId, request, path, downloaded, size, resumeAllowed, downloadFinished));
      query.moveToNext();
    }
    query.close();
    Iterator it = ((ArrayList) arrayList).iterator();
    while (it.hasNext()) {
      QueueItem downloadFile = (QueueItem)it.next();
      TaskList arrayMultimap = this.fileStore;
      // Each row passes through the store's converter and lands in both its list and its set,
      // which are the two structures the other lookups read.
      QueueItem converted = arrayMultimap.converter.copy(downloadFile);
      arrayMultimap.items.add(converted);
      arrayMultimap.itemSet.add(converted);
    }
    List<QueueItem> items;
    synchronized (DatabaseLock.lock){
      items = this.fileStore.getFiltered();
    }
    // Drop rows whose download no longer exists
    List<RequestEntry> all = DaoRegistry.getDownloadDao().getAll();
    // Collects the ids of rows with no matching download, and the set makes each orphan id be
    // deleted once. For example, rows with ids 3, 3 and 7 against downloads {3} give the set {7}
    // and a single deleteByDownloadId(7).
    HashSet hashSet = new HashSet(items.size());
    Iterator it2 = ((ArrayList) items).iterator();
    while (it2.hasNext()) {
      QueueItem downloadFile2 = (QueueItem)it2.next();
      Iterator it3 = ((ArrayList) all).iterator();
      RequestEntry cacheInfo = null;
      // This is a linear search over all downloads; cacheInfo ends as the matching entry or null,
      // so the cost is rows times downloads.
      while (true) {
        if (it3.hasNext()) {
          cacheInfo = (RequestEntry)it3.next();
          if (cacheInfo.id != downloadFile2.id) {
          } else {
            break;
          }
        } else {
          cacheInfo = null;
          break;
        }
      }
      if (cacheInfo == null) {
        hashSet.add(Long.valueOf(downloadFile2.id));
      }
    }
    Iterator it4 = hashSet.iterator();
    while (it4.hasNext()) {
      deleteByDownloadId(((Long)it4.next()).longValue());
    }
  }

  /**
   * Removes the download's rows from memory and queues one delete on the id column, with both
   * steps under the lock that every reader here uses.
   */
  public void deleteByDownloadId(long downloadId){
    synchronized (DatabaseLock.lock){
      this.fileStore.removeByKey(downloadId);
      this.writer.enqueue(new DeleteWhere("download_files", "id", downloadId));
    }
  }

  /**
   * Returns {count with downloadFinished set, total count}. For example, 2 such files out of 5 gives
   * {2, 5}.
   */
  public long[] getFileCounts(long downloadId) {
    long total;
    long finished;
    // getFiles re-enters the same monitor, which Java allows for the thread that already holds it.
    // A download with no files gives {0, 0}.
    synchronized (DatabaseLock.lock){
      total = 0;
      Iterator it = getFiles(downloadId).iterator();
      finished = 0;
      while (it.hasNext()) {
        if (((QueueItem) it.next()).downloadFinished) {
          finished++;
        }
        total++;
      }
    }
    return new long[]{finished, total};
  }

  public boolean hasFiles(long downloadId) {
    synchronized (DatabaseLock.lock){
      return this.fileStore.containsKey(downloadId);
    }
  }

  /**
   * The lookup is keyed by download id, so it returns every file row of that download.
   */
  public List<QueueItem> getFiles(long downloadId) {
    synchronized (DatabaseLock.lock){
      return this.fileStore.findByKey(downloadId);
    }
  }
}
