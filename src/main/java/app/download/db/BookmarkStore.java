/*
 * Keeps bookmarks in an in-memory RecordStore cache that mirrors the bookmark table, and sends
 * changes to the database by putting write operations on the shared DatabaseWriter queue. The
 * constructor fills the cache from every row and sets nextId from the largest cached id. add,
 * remove, hasBookmark and getAll each hold DatabaseLock.bookmarkLock, so the cache and nextId
 * change under one lock. The database work runs later, when the queued operations execute. The
 * nested classes cover insert, delete with icon removal, update by id, and a step that only calls
 * onInserted.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.collections.ImageFileRemover;
import app.collections.RecordStore;
import database.UpdateRows;
import db.dao.AppDatabaseHelper;
import sync.DatabaseLock;
import mapping.BookmarkMapper;
import model.Record;
import persistence.DatabaseWriter;
import persistence.DatabaseWriter.WriteOperation;

public class BookmarkStore {

    // Log switch read while the table is created or upgraded.
    public static int LOG_FLAG = 0;

    public RecordStore cache;
    /**
     * Static, so every BookmarkStore shares it, and each constructor resets it from its own cache.
     */
    public static long nextId;
    public DatabaseWriter writer;

    public BookmarkStore() {
        cache = new RecordStore();
        writer = DatabaseWriter.getInstance();

        List<Record> bookmarks = loadAll(AppDatabaseHelper.getInstance().getReadableDatabase());
        for (Record bm : bookmarks) {
            cache.add(bm);
        }

        // set nextId
        long maxId = -1;
        if (!cache.records.keySet().isEmpty()) {
            // The cache keys are record ids; ids 2, 5 and 9 give nextId 10, and an empty cache
            // gives 0.
            maxId = (Long) Collections.max(cache.records.keySet());
        }
        nextId = maxId + 1;
    }

    //------------------------------------------------------------------------------

    public static List<Record> loadAll(SQLiteDatabase db) {
        // Columns are taken by position as id, name, url and image path.
        Cursor cursor = db.query("bookmark", null, null, null, null, null, null);
        List<Record> result = new ArrayList<>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            String url = cursor.getString(2);
            String imgPath = cursor.getString(3);

            result.add(new Record(
                    id, name, url,
                    imgPath));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    public boolean hasBookmark(String url) {
        boolean result;
        synchronized (DatabaseLock.bookmarkLock) {
            // The url is passed to findByName, and the answer is true when the cache returns a
            // record.
            result = cache.findByName(url) != null;
        }
        return result;
    }

    public void remove(Record bookmark) {
        synchronized (DatabaseLock.bookmarkLock) {
            // The cache entry goes at once, while the row and icon are deleted only when
            // RemoveBookmarkOp runs; put waits while the queue has no room.
            cache.records.remove(bookmark.id);
            try {
                writer.queue.put(new RemoveBookmarkOp(bookmark));
            } catch (InterruptedException e) {
            }
        }
    }

    public void add(Record bookmark) {
        synchronized (DatabaseLock.bookmarkLock) {

            boolean duplicateFound = false;
            // Linear scan over every cached record. A bookmark whose url equals a cached one is
            // ignored: it gets no id and nothing is written.
            for (Map.Entry<Long, Record> entry : cache.records.entrySet()) {
                if (entry.getValue().url.equals(bookmark.url)) {
                    duplicateFound = true;
                    break;
                }
            }

            if (!duplicateFound) {
                // Ids come from nextId under the lock, so two concurrent adds can't take the same
                // id.
                bookmark.id = nextId++;
                cache.add(bookmark);
                try {
                    // What copy() returns is queued, not the object held in the cache.
                    writer.queue.put(new InsertBookmarkOp(bookmark.copy()));
                } catch (InterruptedException e) {
                }
            }
        }
    }

    public List<Record> getAll() {
        List<Record> result = null;
        synchronized (DatabaseLock.bookmarkLock) {
            result = cache.values();
        }
        return result;
    }

    //------------------------------------------------------------------------------

    public static class RemoveBookmarkOp implements WriteOperation {

        public Record bookmark;

        public RemoveBookmarkOp(Record bookmark) {
            this.bookmark = bookmark;
        }

        @Override
        public void execute(SQLiteDatabase db) {
            // The id goes in as a string argument for the id=? placeholder.
            String id = Long.toString(bookmark.id);
            db.delete("bookmark", "id=?", new String[]{id});
            // The icon file is removed after the delete, whether or not a row matched.
            new ImageFileRemover().deleteImage(bookmark.icon);
        }
    }

    public static class ApplyBookmarkOp implements WriteOperation {

        public Record bookmark;

        public ApplyBookmarkOp(Record bookmark) {
            this.bookmark = bookmark;
        }

        @Override
        public void execute(SQLiteDatabase db) {
            // Runs no SQL; it only calls onInserted when the writer reaches it in the queue.
            bookmark.onInserted();
        }
    }

    public static class UpdateBookmarkOp extends UpdateRows {

        public UpdateBookmarkOp(Record bookmark) {
            // Every column value comes from BookmarkMapper, and the row is chosen by the
            // bookmark's id.
            super(
                    "c",
                    "bookmark",
                    "id=?",
                    bookmark.id,
                    BookmarkMapper.toValues(bookmark));
        }
    }

    public static class InsertBookmarkOp implements WriteOperation {

        public Record bookmark;

        public InsertBookmarkOp(Record bookmark) {
            this.bookmark = bookmark;
        }

        @Override
        public void execute(SQLiteDatabase db) {
            ContentValues values = BookmarkMapper.toValues(bookmark);
            long insertId = db.insert("bookmark", null, values);
            // insert returns -1 on failure, such as a clashing id, so onInserted runs only for a
            // stored row.
            if (insertId != -1) {
                bookmark.onInserted();
            }
        }
    }
}
