/*
 * Holds browsing history in memory as an ItemList and mirrors changes in the history table through
 * the shared DatabaseWriter queue. The constructor reads each row (name, url, order) into the list
 * and sets the static nextOrder one past the largest order, so later entries sort after stored
 * ones. trimHistory drops the lowest-order entries once the list is over its limit, and queues
 * their deletes as one TransactionBatch. The nested operations delete by url, rename by url, and
 * insert a row with its order number.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.collections.ByIndexComparator;
import app.collections.ItemList;
import database.TransactionBatch;
import database.UpdateRows;
import db.dao.AppDatabaseHelper;
import app.collections.records.SortableRecord;
import persistence.DatabaseWriter;
import persistence.DatabaseWriter.WriteOperation;
import settings.AppPreferences;
import util.StringUtils;

public class HistoryStore {

    // Log switch read while the table is created or upgraded.
    public static int LOG_FLAG = 0;

    /**
     * Static and shared; each constructor resets it from the loaded rows.
     */
    public static int nextOrder = 0;

    public DatabaseWriter writer;
    public ItemList history;

    public HistoryStore() {
        writer = DatabaseWriter.getInstance();
        // trimHistory treats history.kind as the limit it trims the list down to.
        history = new ItemList(AppPreferences.getHistoryLimit());

        Cursor cursor = AppDatabaseHelper.getInstance().getReadableDatabase().query(
                "history", null, null, null, null, null, null);
        List<SortableRecord> result = new ArrayList<>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Columns by position: name, url, then the order number.
            String name = cursor.getString(0);
            String url = cursor.getString(1);
            int order = cursor.getInt(2);
            result.add(new SortableRecord(name, url, order));
            cursor.moveToNext();
        }
        cursor.close();
        for (SortableRecord r : result) {
            // Copies go into the list, not the records just read.
            history.items.add(r.copy());
        }

        // set nextOrder
        int maxOrder = -1;
        for (SortableRecord sr : history.items) {
            if (sr.order > maxOrder) {
                maxOrder = sr.order;
            }
        }
        // Orders 0, 1 and 7 give nextOrder 8; an empty table gives 0.
        nextOrder = maxOrder + 1;
    }

    //------------------------------------------------------------------------------

    public final void trimHistory() {
        // Returns when the size is within the limit, so no empty transaction is queued.
        if (!(history.items.size() > history.kind)) {
            return;
        }
        TransactionBatch transaction = new TransactionBatch();
        List<SortableRecord> overflow;
        if (!(history.items.size() > history.kind)) {
            overflow = new ArrayList<>();
        } else {
            // the entries with the lowest order beyond the limit are dropped
            int count = history.items.size() - history.kind;
            ArrayList<SortableRecord> sorted = new ArrayList<>(count);
            if (count == 1) {
                // With only one entry to drop, Collections.min finds it without sorting the whole
                // list.
                sorted.add((SortableRecord) Collections.min(history.items, ByIndexComparator.INSTANCE));
                overflow = sorted;
            } else {
                sorted.addAll(history.items);
                Collections.sort(sorted, ByIndexComparator.INSTANCE);
                // The subList views the sorted copy, so removing from history.items in the loop
                // below doesn't disturb it; its first count entries have the lowest orders.
                overflow = sorted.subList(0, count);
            }
        }
        for (SortableRecord r : overflow) {
            history.items.remove(r);
            transaction.operations.add(new RemoveHistoryOp(r));
        }
        try {
            // One batch carries all the deletes, not one queued operation each.
            writer.queue.put(transaction);
        } catch (InterruptedException e) {
        }
    }

    //------------------------------------------------------------------------------

    public static class RemoveHistoryOp implements WriteOperation {

        public SortableRecord entry;

        public RemoveHistoryOp(SortableRecord entry) {
            this.entry = entry;
        }

        @Override
        public void execute(SQLiteDatabase db) {
            // Deletes every row with this url, so rows sharing a url go together.
            String where = StringUtils.concat("url", "=?");
            String[] args = new String[] {entry.url};
            db.delete("history", where, args);
        }
    }

    public static class RenameHistoryOp extends UpdateRows {

        public RenameHistoryOp(String url, String newName) {
            super(RenameHistoryOp.class.getSimpleName(),
                    "history",
                    "url=?", url,
                    renameValues(newName));
        }

        private static ContentValues renameValues(String newName) {
            ContentValues values = new ContentValues(1);
            values.put("name", newName);
            return values;
        }
    }

    public static class InsertHistoryOp implements WriteOperation {

        public SortableRecord entry;

        public InsertHistoryOp(SortableRecord entry) {
            this.entry = entry;
        }

        @Override
        public void execute(SQLiteDatabase db) {
            ContentValues values = new ContentValues();
            values.put("name", entry.name);
            values.put("url", entry.url);
            // Stored in orderNumber, which the constructor reads back as the third column.
            values.put("orderNumber", entry.order);
            db.insert("history", null, values);
        }
    }

}
