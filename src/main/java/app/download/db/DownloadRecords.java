/*
 * Keeps every row of the "download" table in a map keyed by download id and hands out copies to
 * callers. Each setter changes the cached entry and queues a matching UpdateRows subclass on the
 * DatabaseWriter, and an unknown id skips both. insert assigns ids from the static counter that
 * the constructor seeds. delete queues DeleteDownload, whose execution also clears that id from
 * the part, file, playlist, manifest and media records reached through DaoRegistry. Every access
 * holds DatabaseLock.lock, the same lock the other record classes use.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import database.InsertRow;
import database.UpdateRows;
import db.dao.AppDatabaseHelper;
import db.dao.DaoRegistry;
import io.files.PathUtils;
import valnonix.apps.libcommon.http.HttpRequest;
import app.download.model.QueueItem;
import app.download.model.RequestEntry;
import persistence.DatabaseWriter;
import sync.DatabaseLock;
import utils.CommonUtils;

public class DownloadRecords {
  // Id handed to the next inserted download
  public static long nextId;
  /**
   * The constructor fills this map, and each key equals its entry's id.
   */
  public Map<Long, RequestEntry> downloads = new HashMap<>();
  public DatabaseWriter writer;
  
  /**
   * Runs on the writer with its database: it removes the download row, then asks each child record
   * class to drop the id, which clears that class's in-memory rows and queues its own delete.
   */
  public static class DeleteDownload implements DatabaseWriter.WriteOperation{
    public long id;

    public DeleteDownload(long id){
      this.id = id;
    }

    @Override 
    public void execute(SQLiteDatabase db){
      // The child deletions take the same lock again, which the holding thread is allowed to
      // re-enter.
      synchronized (DatabaseLock.lock){
        String id2 = Long.toString(this.id);
        db.delete("download", "id" + "=?", new String[]{id2});
        DaoRegistry.getDownloadPartDao().deleteById(this.id);
        DaoRegistry.getDownloadFileDao().deleteByDownloadId(this.id);
        DaoRegistry.getDownloadPlaylistDao().deleteById(this.id);
        DaoRegistry.getDownloadManifestDao().deleteById(this.id);
        DaoRegistry.getDownloadMediaDao().deleteById(this.id);
      }
    }
  }

  public static class UpdateRequest extends UpdateRows{
    /**
     * Writes the request url, referer and origin columns for the download row with this id.
     */
    public UpdateRequest(long arg, HttpRequest request) {
      super(UpdatePath.class.getSimpleName(), "download", "id=?", arg, requestValues(request));
    }
    private static ContentValues requestValues(HttpRequest request){
      ContentValues contentValues = new ContentValues(2);
      contentValues.put("request_url", request.getUrl());
      contentValues.put("request_referer", request.getReferer());
      contentValues.put("request_origin", request.getOrigin());
      return contentValues;
    }
  }

  public static class UpdateStatus extends UpdateRows{
    /**
     * Writes both status columns in one update, so the two change together.
     */
    public UpdateStatus(long arg, int status, int subStatus) {
      super(UpdateStatus.class.getSimpleName(), "download", "id=?", arg, statusValues(status, subStatus));
    }
    private static ContentValues statusValues(int status, int subStatus){
      ContentValues contentValues = new ContentValues(2);
      contentValues.put("status", status);
      contentValues.put("sub_status", subStatus);
      return contentValues;
    }
  }

  public static class UpdateDownloaded extends UpdateRows{
    public UpdateDownloaded(long arg, long downloaded) {
      super(UpdateDownloaded.class.getSimpleName(), "download", "id=?", arg, downloadedValues(downloaded));
    }
    private static ContentValues downloadedValues(long downloaded){
      ContentValues contentValues = new ContentValues(1);
      contentValues.put("downloaded", downloaded);
      return contentValues;
    }
  }

  public static class UpdateSize extends UpdateRows{
    public UpdateSize(long arg, long size) {
      super(UpdateSize.class.getSimpleName(), "download", "id=?", arg, sizeValues(size));
    }
    private static ContentValues sizeValues(long size){
      ContentValues contentValues = new ContentValues(1);
      contentValues.put("size", size);
      return contentValues;
    }
  }

  public static class UpdateAuxProgress extends UpdateRows{
    /**
     * Writes only aux_progress for the row with this id.
     */
    public UpdateAuxProgress(long arg, long auxProgress) {
      super(UpdateDownloaded.class.getSimpleName(), "download", "id=?", arg, auxProgressValues(auxProgress));
    }
    private static ContentValues auxProgressValues(long auxProgress){
      ContentValues contentValues = new ContentValues(1);
      contentValues.put("aux_progress", auxProgress);
      return contentValues;
    }
  }

  public static class UpdatePath extends UpdateRows{
    public UpdatePath(long arg, String path) {
      // Writes only the full path; the fileName that setPath keeps in memory is not part of this
      // row update.
      super(UpdatePath.class.getSimpleName(), "download", "id=?", arg, pathValues(path));
    }
    private static ContentValues pathValues(String path){
      ContentValues contentValues = new ContentValues(1);
      contentValues.put("path", path);
      return contentValues;
    }
  }

  public DownloadRecords() {
    this.writer = DatabaseWriter.getInstance();
    SQLiteDatabase readableDatabase = AppDatabaseHelper.getInstance().getReadableDatabase();
    // Columns are read by position: id, path, request url, referer, origin, downloaded, size, aux
    // progress, status, sub-status.
    Cursor query = readableDatabase.query("download", null, null, null, null, null, null);
    ArrayList arrayList = new ArrayList(query.getCount());
    query.moveToFirst();
    while (!query.isAfterLast()) {
      long id = query.getLong(0);
      String path = query.getString(1);
      String url = query.getString(2);
      String referer = query.getString(3);
      String origin = query.getString(4);
      long downloaded = query.getLong(5);
      long size = query.getLong(6);
      long auxProgress = query.getLong(7);
      int status = query.getInt(8);
      int subStatus = query.getInt(9);
      arrayList.add(new RequestEntry(id, status, subStatus, path, new HttpRequest(url, referer, origin), downloaded, size, auxProgress));
      query.moveToNext();
    }
    query.close();
    Iterator it = arrayList.iterator();
    while (true) {
      if (!it.hasNext()) {
        break;
      }
      RequestEntry downloadRequest = (RequestEntry)it.next();
      // A later row with the same id would replace an earlier one in the map.
      this.downloads.put(downloadRequest.id, downloadRequest);
    }
    Set<Long> keySet = this.downloads.keySet();
    // Seeds the shared counter past the largest stored id, so ids continue after a restart. For
    // example, ids {2, 5, 9} give 10 and an empty table gives 0. Because the counter is static,
    // each new instance seeds it again.
    nextId = keySet.isEmpty() ? 0L : Collections.max(keySet) + 1L;
  }

  /**
   * With downloaded at 0 this always returns true. Otherwise existing part rows also give true.
   * Without part rows, it returns false when there are no file rows, or when any file has
   * downloaded above 0 with neither resumeAllowed nor downloadFinished set.
   */
  public boolean canRemove(RequestEntry cacheInfo) {
    synchronized (DatabaseLock.lock){
      boolean z = true;
      if (cacheInfo.downloaded != 0) {
        DownloadPartRecords downloadPartDao = DaoRegistry.getDownloadPartDao();
        boolean hasParts;
        // This re-enters the lock the method already holds.
        synchronized (DatabaseLock.lock){
          hasParts = downloadPartDao.partStore.containsKey(cacheInfo.id);
        }
        // Part rows settle the answer before any file row is examined.
        if (hasParts) {
          return true;
        }
        if (!DaoRegistry.getDownloadFileDao().hasFiles(cacheInfo.id)) {
          return false;
        }
        Iterator it = DaoRegistry.getDownloadFileDao().getFiles(cacheInfo.id).iterator();
        while (it.hasNext()) {
          QueueItem downloadFile = (QueueItem)it.next();
          // For example, one file with downloaded 500 and neither flag set makes the result false
          // even when every other file is finished.
          if (downloadFile.downloaded > 0 && !downloadFile.resumeAllowed && !downloadFile.downloadFinished) {
            return false;
          }
        }
      }
      return z;
    }
  }

  public boolean contains(long id) {
    synchronized (DatabaseLock.lock){
      return this.downloads.containsKey(id);
    }
  }

  /**
   * Compares the argument with every cached request through HttpRequest.equals, so the cost grows
   * with the number of downloads.
   */
  public boolean containsRequest(HttpRequest request) {
    synchronized (DatabaseLock.lock){
      Iterator it = this.downloads.values().iterator();
      while (it.hasNext()) {
        if (((RequestEntry)it.next()).request.equals(request)) {
          return true;
        }
      }
      return false;
    }
  }

  public void delete(long id) {
    synchronized (DatabaseLock.lock){
      // Only the map entry goes at once; the table row and the child records go when the writer
      // executes DeleteDownload.
      this.downloads.remove(id);
      this.writer.enqueue(new DeleteDownload(id));
    }
  }

  public static class DownloadNotFoundException extends RuntimeException {
  }

  public RequestEntry get(long id) {
    synchronized (DatabaseLock.lock){
      // An unknown id throws DownloadNotFoundException rather than returning null, and the caller
      // receives the entry's copy(), not the map's object.
      if (!this.downloads.containsKey(id)) {
        throw new DownloadNotFoundException();
      }
      return this.downloads.get(id).copy();
    }
  }

  public RequestEntry getByRequest(HttpRequest request) {
    synchronized (DatabaseLock.lock){
      // Returns the first match in HashMap iteration order, which is unspecified, so when two
      // entries share a request either may be returned. No match throws DownloadNotFoundException.
      Iterator it = this.downloads.values().iterator();
      while (it.hasNext()) {
        RequestEntry next = (RequestEntry)it.next();
        if (next.request.equals(request)) {
          return next.copy();
        }
      }
      throw new DownloadNotFoundException();
    }
  }

  public List<RequestEntry> getAll() {
    synchronized (DatabaseLock.lock){
      Collection<RequestEntry> values = this.downloads.values();
      // Builds a new list of copy() results; the other record constructors scan this list for
      // existing ids.
      ArrayList arrayList = new ArrayList(values.size());
      for (RequestEntry cacheInfo : values) {
        arrayList.add(cacheInfo.copy());
      }
      return arrayList;
    }
  }

  /**
   * Overwrites the caller's id with the next free id. The map keeps a copy, so later edits to
   * the argument do not reach the cache.
   */
  public void insert(RequestEntry cacheInfo) {
    synchronized (DatabaseLock.lock){
      // Reading and advancing nextId under the lock gives each concurrent insert a distinct id.
      // For example, nextId 10 gives the entry id 10 and leaves 11.
      long j = nextId;
      cacheInfo.id = j;
      nextId = j + 1;
      RequestEntry copy = cacheInfo.copy();
      this.downloads.put(cacheInfo.id, copy);
      // The insert values are built from the same copy the map holds, so the table and the cache
      // start from the same values.
      InsertRow insertRow = new InsertRow("download", CommonUtils.downloadToValues(copy));
      try {
        this.writer.queue.put(insertRow);
      } catch (InterruptedException e) {}
    }
  }

  public void setAuxProgress(long id, long auxProgress){
    synchronized (DatabaseLock.lock){
      RequestEntry item;
      item = this.downloads.get(id);
      // An unknown id is ignored: no cache change and no queued write.
      if (item != null) {
        item.auxProgress = auxProgress;
        UpdateAuxProgress update = new UpdateAuxProgress(id, auxProgress);
        try {
          this.writer.queue.put(update);
        } catch (InterruptedException e) {}
      }
    }
  }

  /**
   * Changes only bytesDone in memory and queues no write, so this value is absent from the table
   * after a reload.
   */
  public void setTransientProgress(long id, long transientProgress) {
    synchronized (DatabaseLock.lock){
      RequestEntry item = this.downloads.get(id);
      if (item != null) {
        item.bytesDone = transientProgress;
      }
    }
  }

  public void setDownloaded(long id, long downloaded){
    synchronized (DatabaseLock.lock){
      RequestEntry item;
      item = this.downloads.get(id);
      if (item != null) {
        item.downloaded = downloaded;
        UpdateDownloaded update = new UpdateDownloaded(id, downloaded);
        try {
          this.writer.queue.put(update);
        } catch (InterruptedException e) {}
      }
    }
  }

  public void setPath(long id, String path){
    synchronized (DatabaseLock.lock){
      RequestEntry item = this.downloads.get(id);
      if (item != null) {
        // fileName takes the file name of the path with removeHiddenPrefix applied, while path
        // keeps the full path.
        item.fileName = CommonUtils.removeHiddenPrefix(PathUtils.getFileName(path));
        item.path = path;
        UpdatePath update = new UpdatePath(id, path);
        try {
          this.writer.queue.put(update);
        } catch (InterruptedException e) {}
      }
    }
  }

  public void setRequest(long id, HttpRequest request){
    synchronized (DatabaseLock.lock){
      RequestEntry item;
      item = this.downloads.get(id);
      if (item != null) {
        // The same copy object goes into the cache and into the queued update.
        HttpRequest copy = request.copy();
        item.request = copy;
        this.writer.enqueue(new UpdateRequest(id, copy));
      }
    }
  }

  public void setSize(long id, long size) {
    synchronized (DatabaseLock.lock){
      RequestEntry item;
      item = this.downloads.get(id);
      if (item != null) {
        item.size = size;
        this.writer.enqueue(new UpdateSize(id, size));
      }
    }
  }

  /**
   * Status 4 gets sub-status 1000, and every other status resets the sub-status to 0.
   */
  public void setStatus(long id, int status){
    synchronized (DatabaseLock.lock){
      int subStatus = 0;
      if (status == 4) {
        subStatus = 1000;
      }
      // The pair is applied through setStatusAndSubStatus, which re-enters the lock.
      setStatusAndSubStatus(id, status, subStatus);
    }
  }

  public void setStatusAndSubStatus(long id, int status, int subStatus) {
    synchronized (DatabaseLock.lock){
      RequestEntry item = this.downloads.get(id);
      // An unknown id changes neither field and queues nothing.
      if (item != null) {
        item.status = status;
        item.subStatus = subStatus;
        this.writer.enqueue(new UpdateStatus(id, status, subStatus));
      }
    }
  }
}
