/*
 * Reads and writes rows of the adblock_subscriptions table through the shared AppDatabaseHelper.
 * The constructor loads every row with loadAll and sets nextId to one past the largest stored id,
 * so ids given out later don't clash with stored ones. insertDefaults seeds a single row with id 0
 * and lastUpdateTime 0. update rewrites the row whose id matches.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import database.InsertRow;
import database.UpdateRows;
import db.dao.AppDatabaseHelper;
import ratelimit.ExpiringRecord;

/**
 * Adblock subscription store
 */
public class AdblockSubscriptionStore {

    // Log switch read while the table is created or upgraded.
    public static int LOG_FLAG = 0;

    public long nextId = 0L;

    public AdblockSubscriptionStore() {

        // set nextId
        List<ExpiringRecord> subscriptions = AdblockSubscriptionStore.loadAll();
        // Starting at -1 makes an empty table give nextId 0; stored ids 0 and 3 give nextId 4.
        long maxId = -1;
        for (ExpiringRecord s : subscriptions) {
            if (s.id > maxId) {
                maxId = s.id;
            }
        }
        nextId = maxId + 1;
    }

    //------------------------------------------------------------------------------

    public static void insertDefaults(SQLiteDatabase db) {
        ContentValues defaultValues = new ContentValues();
        defaultValues.put("id", 0L);
        defaultValues.put("name", "EasyList");
        defaultValues.put("attribution", "https://easylist.to");
        defaultValues.put("url", "https://easylist.to/easylist/easylist.txt");
        defaultValues.put("lastUpdateTime", 0L);
        // Four days counted in seconds, 4 * 86400 = 345600.
        defaultValues.put("expireTime", 4 * 86400L);
        new InsertRow("adblock_subscriptions", defaultValues).execute(db);
    }

    public static List<ExpiringRecord> loadAll() {
        Cursor cursor = AppDatabaseHelper.getInstance().getReadableDatabase().query(
                "adblock_subscriptions", null, null, null, null, null, null);
        List<ExpiringRecord> result = new ArrayList<>(cursor.getCount());
        // Columns are read by position (id, name, attribution, url, lastUpdateTime, expireTime),
        // so this order must match the table's column order.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long id = cursor.getLong(0);
            String name = cursor.getString(1);
            String attribution = cursor.getString(2);
            String url = cursor.getString(3);
            long lastUpdateTime = cursor.getLong(4);
            long expireTime = cursor.getLong(5);

            result.add(new ExpiringRecord(
                    id, name, attribution, url,
                    lastUpdateTime, expireTime
            ));
            cursor.moveToNext();
        }
        cursor.close();

        return result;
    }

    public final void update(long rowId, ContentValues updateRowValues) {
        // Runs at once on the writable database on the calling thread; nothing is queued.
        UpdateRows updateRowOp = new UpdateRows(
                "a",
                "adblock_subscriptions", "id=?", rowId, updateRowValues);
        updateRowOp.execute(AppDatabaseHelper.getInstance().getWritableDatabase());
    }
}
