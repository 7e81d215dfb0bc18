/*
 * Keeps the open browser tabs in a map keyed by tab id and mirrors them in the tabs table through
 * the shared DatabaseWriter. The constructor loads every row into the map with no screenshot and
 * format 0. clearTabs empties the map under DatabaseLock.tabLock and enqueues ClearTabsOp, which
 * deletes all rows and the screenshot directory. SaveTabOp inserts one tab row and writes its
 * screenshot file only when that insert succeeds.
 */
package app.download.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.collections.ScreenshotFiles;
import database.InsertRow;
import db.dao.AppDatabaseHelper;
import files.FileRemover;
import sync.DatabaseLock;
import model.BrowserTab;
import persistence.DatabaseWriter;
import persistence.DatabaseWriter.WriteOperation;

public class TabStore {

    /**
     * Keyed by each tab's id, so a later row with the same id replaces an earlier one.
     */
    public Map<Integer, BrowserTab> tabs;

    public DatabaseWriter writer;

    //------------------------------------------------------------------------------

    public TabStore() {
        tabs = new HashMap<>();
        writer = DatabaseWriter.getInstance();

        Cursor cursor = AppDatabaseHelper.getInstance().getReadableDatabase().query(
                "tabs", null, null, null, null, null, null);
        List<BrowserTab> tabList = new ArrayList<>(cursor.getCount());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(0);
            String title = cursor.getString(1);
            String url = cursor.getString(2);
            // Flags are stored as integers, and any non-zero value reads as true.
            boolean selected = cursor.getInt(3) != 0;
            boolean incognito = cursor.getInt(4) != 0;   // tab is in privacy mode

            tabList.add(new BrowserTab(
                    id, title, url, selected,
                    incognito, null,
                    0
            ));
            cursor.moveToNext();
        }
        cursor.close();
        for (BrowserTab tab : tabList) {
            tabs.put(tab.id, tab);
        }
    }

    //------------------------------------------------------------------------------

    public void clearTabs() {
        // Map and queue change under one lock, so a clear can't interleave with other users of
        // tabLock.
        synchronized (DatabaseLock.tabLock) {
            tabs.clear();
            writer.enqueue(new ClearTabsOp());
        }
    }

    //------------------------------------------------------------------------------

    public static class ClearTabsOp implements WriteOperation {

        public ClearTabsOp() {

        }

        @Override
        public void execute(SQLiteDatabase db) {
            // Null where clause and arguments delete every row.
            db.delete("tabs", null, null);

            // delete stored tab screenshots
            ScreenshotFiles sf = new ScreenshotFiles();
            new FileRemover(sf.getScreenshotDir()).deleteRecursively();
        }
    }

    public static class SaveTabOp implements WriteOperation {

        public BrowserTab tab;

        public SaveTabOp(BrowserTab tab) {
            this.tab = tab;
        }

        @Override
        public void execute(SQLiteDatabase db) {
            ContentValues values = new ContentValues();
            values.put("id", tab.id);
            values.put("title", tab.title);
            values.put("url", tab.url);
            // Booleans put into ContentValues are stored by SQLite as 1 or 0, which the
            // constructor reads back with getInt.
            values.put("isSelected", tab.selected);
            values.put("isIncognito", tab.incognito);
            InsertRow op = new InsertRow("tabs", values);
            op.execute(db);
            // rowId -1 means the insert failed, and then no screenshot file is written.
            if (op.rowId != -1) {
                // row stored, now write the screenshot if there is one
                BrowserTab browserTab = tab;
                if (browserTab.hasScreenshot()) {
                    ScreenshotFiles sf = new ScreenshotFiles();
                    int id = browserTab.id;
                    Bitmap screenshot = browserTab.screenshot;
                    int format = browserTab.format;
                    FileOutputStream stream = null;
                    try {
                        sf.getScreenshotDir().mkdirs();
                        // Files for both formats are deleted first, so a file left in the other
                        // format doesn't stay beside the new one.
                        sf.getScreenshotFile(id, 1).delete();
                        sf.getScreenshotFile(id, 2).delete();
                        File file = sf.getScreenshotFile(id, format);
                        stream = new FileOutputStream(file);
                        // The file name follows the tab's format, but the bitmap is compressed
                        // with ScreenshotFiles.PNG_FORMAT at quality 75.
                        screenshot.compress(ScreenshotFiles.PNG_FORMAT, 75, stream);
                        stream.flush();
                    } catch (Exception e) {
                    } finally {
                        // Closed in finally even when writing threw; any exception is dropped,
                        // which leaves the row stored without a screenshot.
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }
}
