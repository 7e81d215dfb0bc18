/*
 * Checks the database helper's schema in two cases. A fresh database comes up at version 8 with
 * the eleven listed tables and one default EasyList subscription. A hand-built version 3 database
 * is upgraded: the test writes the old tables with one row each, sets the user version to 3 and
 * closes it, then opens it through the helper singleton so its upgrade runs. tables() leaves out
 * SQLite and Android bookkeeping tables, so the comparison covers only the app's own.
 */
package db.dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import app.download.db.AdblockSubscriptionStore;
import ratelimit.ExpiringRecord;

@RunWith(RobolectricTestRunner.class)
public class DataSchemaTest {
    /**
     * Kept in sorted order, because it is compared as a list with the sorted names that tables()
     * returns.
     */
    private static final List<String> TABLES = Arrays.asList("adblock_subscriptions", "adblock_whitelist",
            "bookmark", "download", "download_files", "download_m3u8_playlists",
            "download_mpeg_dash_manifest_info", "download_mpeg_dash_playlist_ids", "download_parts",
            "history", "tabs");

    @Before
    public void setUp() throws Exception {
        // Runs before each test so both start from the state DataTestSupport sets up.
        DataTestSupport.reset();
    }

    @Test
    public void createsVersion8WithItsTablesAndTheEasyListRow() {
        // Opening the writable database through the helper creates the schema when none exists.
        SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
        assertEquals(8, db.getVersion());
        assertEquals(TABLES, tables(db));
        List<ExpiringRecord> subscriptions = AdblockSubscriptionStore.loadAll();
        assertEquals(1, subscriptions.size());
        ExpiringRecord easyList = subscriptions.get(0);
        assertEquals(0, easyList.id);
        assertEquals("EasyList", easyList.name);
        assertEquals("https://easylist.to/easylist/easylist.txt", easyList.url);
        assertEquals(345600, easyList.expiryPeriod);
    }

    @Test
    public void upgradesAVersion3Database() {
        // Removes any database left behind, so the old file below is built from nothing.
        RuntimeEnvironment.getApplication().deleteDatabase("database.db");
        File file = RuntimeEnvironment.getApplication().getDatabasePath("database.db");
        file.getParentFile().mkdirs();
        // Built with the plain SQLite API rather than the helper, so no current schema is applied.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY,path TEXT NOT NULL)");
        old.execSQL("INSERT INTO download VALUES (1,'/old')");
        old.execSQL("CREATE TABLE download_parts (id INTEGER NOT NULL,partId INTEGER NOT NULL,chunkStart INTEGER NOT NULL,chunkPos INTEGER NOT NULL,chunkSize INTEGER NOT NULL,nextChunkOff INTEGER NOT NULL,downloaded INTEGER NOT NULL,PRIMARY KEY (id, partId))");
        old.execSQL("INSERT INTO download_parts VALUES (1,0,0,0,10,10,0)");
        old.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY,name TEXT NOT NULL,url TEXT NOT NULL,icon TEXT NOT NULL)");
        old.execSQL("INSERT INTO bookmark VALUES (0,'a','http://a','0')");
        old.execSQL("CREATE TABLE history (name TEXT NOT NULL,url TEXT PRIMARY KEY,orderNumber INTEGER NOT NULL UNIQUE)");
        old.execSQL("INSERT INTO history VALUES ('h','http://h',0)");
        old.execSQL("CREATE TABLE adblock_subscriptions (id INTEGER PRIMARY KEY,name TEXT NOT NULL,attribution TEXT NOT NULL,url TEXT NOT NULL,lastUpdateTime INTEGER NOT NULL,expireTime INTEGER NOT NULL)");
        old.execSQL("INSERT INTO adblock_subscriptions VALUES (5,'mine','','http://f',0,0)");
        old.execSQL("CREATE TABLE adblock_whitelist (hostname TEXT PRIMARY KEY)");
        old.execSQL("INSERT INTO adblock_whitelist VALUES ('x.com')");
        // The stored user version of 3 is what the helper compares against 8 on the next open,
        // starting its upgrade.
        old.setVersion(3);
        old.close();

        SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
        assertEquals(8, db.getVersion());
        assertEquals(TABLES, tables(db));
        // Tables whose layout changed start empty; the others keep their rows.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "download"));
        Cursor download = db.query("download", null, null, null, null, null, null);
        // The rebuilt download table has 10 columns, where the old one had 2.
        assertEquals(10, download.getColumnCount());
        download.close();
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "bookmark"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "download_parts"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "history"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "adblock_whitelist"));
        // The user's own subscription keeps its name and is first in the loaded list.
        assertEquals("mine", AdblockSubscriptionStore.loadAll().get(0).name);
    }

    private static List<String> tables(SQLiteDatabase db) {
        TreeSet<String> names = new TreeSet<>();
        // Lists table names with the type and pattern bound as arguments; the LIKE pattern drops
        // Android's android_metadata table.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type=? AND name NOT LIKE ?",
                new String[]{"table", "%metadata"});
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        // sqlite_sequence exists only once an AUTOINCREMENT table has been created, so it is
        // removed to keep the list stable.
        names.remove("sqlite_sequence");
        // The TreeSet returns the names in sorted order.
        return Arrays.asList(names.toArray(new String[0]));
    }
}
