/*
 * Owns the app's single SQLite database. It creates every table at version 8 on a fresh install
 * and rebuilds outdated tables when an older file is opened. One helper instance and one open
 * SQLiteDatabase are kept in static fields. Read and write access share that connection, and
 * close() clears it so the next request reopens the file. Some upgrade steps also start background
 * threads for bookmark URLs and cache cleanup, and nothing waits for them to finish.
 */
package db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import valnonix.apps.vd.application.MyApplication;

import app.download.db.AdblockSubscriptionStore;
import app.download.db.BookmarkStore;
import app.download.db.CacheCleanupTask;

import migration.BookmarkUrlsTask;

import app.collections.ImageFileRemover;

import model.Record;

public class AppDatabaseHelper extends SQLiteOpenHelper {
    public static final String logTag = AppDatabaseHelper.class.getSimpleName();
    private static final String databaseName = "database.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion. Each block there compares against the version at which its table last changed.
     */
    private static final int databaseVersion = 8;
    public static AppDatabaseHelper instance;
    /**
     * This is shared by all callers and set on the first getWritableDatabase. close() resets it to
     * null, so a later call opens a fresh connection instead of returning a closed one.
     */
    public static SQLiteDatabase database;

    public AppDatabaseHelper() {
        super(MyApplication.getInstance(), databaseName, null, databaseVersion);
    }

    /**
     * Lazily creates one helper, and synchronized keeps two threads from each building their own.
     */
    public static synchronized AppDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new AppDatabaseHelper();
        }
        return instance;
    }

    @Override
    public synchronized void close() {
        super.close();
        database = null;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // Reads go through the same cached writable connection, so both getters hand out one
        // SQLiteDatabase object.
        return getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (null == database) {
            // The first open of a new or older file is what makes SQLiteOpenHelper run onCreate or
            // onUpgrade.
            database = super.getWritableDatabase();
        }
        return database;
    }

    /**
     * Creates the full version-8 layout of every table at once. onUpgrade must end at the same
     * layout, so a column change has to be made in both methods.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Downloads.
        db.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY,path TEXT NOT NULL,request_url TEXT NOT NULL,request_referer TEXT NOT NULL,request_origin TEXT NOT NULL,downloaded INTEGER NOT NULL,size INTEGER NOT NULL,aux_progress INTEGER NOT NULL,status INTEGER NOT NULL,sub_status INTEGER NOT NULL);");
        db.execSQL("CREATE TABLE download_parts (id INTEGER NOT NULL,partId INTEGER NOT NULL,chunkStart INTEGER NOT NULL,chunkPos INTEGER NOT NULL,chunkSize INTEGER NOT NULL,nextChunkOff INTEGER NOT NULL,downloaded INTEGER NOT NULL,PRIMARY KEY (id, partId));");
        db.execSQL("CREATE TABLE download_files (id INTEGER NOT NULL,fileId INTEGER NOT NULL,request_url TEXT NOT NULL,request_referer TEXT NOT NULL,request_origin TEXT NOT NULL,path TEXT NOT NULL,downloaded INTEGER NOT NULL,size INTEGER NOT NULL,resumeAllowed INTEGER NOT NULL,isDownloadFinished INTEGER NOT NULL,PRIMARY KEY (id, fileId));");
        db.execSQL("CREATE TABLE download_m3u8_playlists (id INTEGER NOT NULL,contentType INTEGER NOT NULL,codecs TEXT,width INTEGER NOT NULL,height INTEGER NOT NULL,frameRate INTEGER NOT NULL,bandwidth INTEGER NOT NULL,mediaUrl TEXT NOT NULL,PRIMARY KEY (id, mediaUrl));");
        db.execSQL("CREATE TABLE download_mpeg_dash_playlist_ids (id INTEGER NOT NULL,contentType INTEGER NOT NULL,mimeType TEXT,codecs TEXT,language TEXT,width INTEGER NOT NULL,height INTEGER NOT NULL,frameRate INTEGER NOT NULL,audioSamplingRate INTEGER NOT NULL,bitrate INTEGER NOT NULL,PRIMARY KEY (id, contentType, mimeType, codecs, language, width, height, frameRate, audioSamplingRate, bitrate));");
        db.execSQL("CREATE TABLE download_mpeg_dash_manifest_info (id INTEGER PRIMARY KEY,minBufferTime INTEGER NOT NULL,profiles TEXT);");

        // Bookmarks.
        db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY,name TEXT NOT NULL,url TEXT NOT NULL,icon TEXT NOT NULL);");

        // History items.
        db.execSQL("CREATE TABLE history (name TEXT NOT NULL,url TEXT PRIMARY KEY,orderNumber INTEGER NOT NULL UNIQUE);");

        // Tabs.
        db.execSQL("CREATE TABLE tabs (id INTEGER PRIMARY KEY,title TEXT NOT NULL,url TEXT NOT NULL,isSelected INTEGER NOT NULL,isIncognito INTEGER NOT NULL);");

        // Adblock
        db.execSQL("CREATE TABLE adblock_subscriptions (id INTEGER PRIMARY KEY,name TEXT NOT NULL,attribution TEXT NOT NULL,url TEXT NOT NULL,lastUpdateTime INTEGER NOT NULL,expireTime INTEGER NOT NULL);");
        // Seeds default subscriptions as soon as their table exists, on fresh installs only, since
        // onUpgrade guards its own seeding.
        AdblockSubscriptionStore.insertDefaults(db);
        db.execSQL("CREATE TABLE adblock_whitelist (hostname TEXT PRIMARY KEY);");
    }

    /**
     * Each block drops and recreates one table when oldVersion is older than the version that last
     * changed it, so that table's rows are lost. For example, upgrading 6 to 8 rebuilds download
     * and download_files (8 > 6) and the three playlist and manifest tables (7 > 6). It keeps
     * download_parts, bookmark, history, tabs and both adblock tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downloads.
        if (8 > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS download");
            db.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY,path TEXT NOT NULL,request_url TEXT NOT NULL,request_referer TEXT NOT NULL,request_origin TEXT NOT NULL,downloaded INTEGER NOT NULL,size INTEGER NOT NULL,aux_progress INTEGER NOT NULL,status INTEGER NOT NULL,sub_status INTEGER NOT NULL);");
        }
        if (2 > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS download_parts");
            db.execSQL("CREATE TABLE download_parts (id INTEGER NOT NULL,partId INTEGER NOT NULL,chunkStart INTEGER NOT NULL,chunkPos INTEGER NOT NULL,chunkSize INTEGER NOT NULL,nextChunkOff INTEGER NOT NULL,downloaded INTEGER NOT NULL,PRIMARY KEY (id, partId));");
        }
        if (8 > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS download_files");
            db.execSQL("CREATE TABLE download_files (id INTEGER NOT NULL,fileId INTEGER NOT NULL,request_url TEXT NOT NULL,request_referer TEXT NOT NULL,request_origin TEXT NOT NULL,path TEXT NOT NULL,downloaded INTEGER NOT NULL,size INTEGER NOT NULL,resumeAllowed INTEGER NOT NULL,isDownloadFinished INTEGER NOT NULL,PRIMARY KEY (id, fileId));");
        }
        if (7 > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS download_m3u8_playlists");
            db.execSQL("CREATE TABLE download_m3u8_playlists (id INTEGER NOT NULL,contentType INTEGER NOT NULL,codecs TEXT,width INTEGER NOT NULL,height INTEGER NOT NULL,frameRate INTEGER NOT NULL,bandwidth INTEGER NOT NULL,mediaUrl TEXT NOT NULL,PRIMARY KEY (id, mediaUrl));");
        }
        if (7 > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS download_mpeg_dash_playlist_ids");
            db.execSQL("CREATE TABLE download_mpeg_dash_playlist_ids (id INTEGER NOT NULL,contentType INTEGER NOT NULL,mimeType TEXT,codecs TEXT,language TEXT,width INTEGER NOT NULL,height INTEGER NOT NULL,frameRate INTEGER NOT NULL,audioSamplingRate INTEGER NOT NULL,bitrate INTEGER NOT NULL,PRIMARY KEY (id, contentType, mimeType, codecs, language, width, height, frameRate, audioSamplingRate, bitrate));");
        }
        if (7 > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS download_mpeg_dash_manifest_info");
            db.execSQL("CREATE TABLE download_mpeg_dash_manifest_info (id INTEGER PRIMARY KEY,minBufferTime INTEGER NOT NULL,profiles TEXT);");
        }

        // Bookmarks.
        int image_dir_upgrade = 4;
        // For files older than 4, every bookmark URL is collected before the bookmark table is
        // touched.
        if (image_dir_upgrade > oldVersion) {
            // Collect bookmark URLs and hand them to a background task.
            Cursor cursor = db.query("bookmark", null, null, null, null, null, null);
            ArrayList<String> list = new ArrayList<>(cursor.getCount());

            int urlIndex = cursor.getColumnIndex("url");
            // A bookmark table without a url column gives an empty list, which is still handed to
            // the task.
            if (urlIndex == -1) {
                cursor.close();
                list = new ArrayList<>();
            }
            else {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String host = cursor.getString(urlIndex);
                    list.add(host);
                }

                cursor.close();
            }

            // The thread is started and not joined, so BookmarkUrlsTask may still run after
            // onUpgrade returns.
            new Thread(new BookmarkUrlsTask(list)).start();

            // In this branch the bookmark rows are kept, but every record's icon file is deleted
            // and the one bookmark with the fixed URL is removed. Otherwise the table is rebuilt
            // empty.
            if (newVersion >= image_dir_upgrade) {
                // Remove bookmark images and the bookmark for 'youtu.be/S5cR-Wy-f_A'.
                ImageFileRemover imageFileRemover = new ImageFileRemover();
                // The double cast through the raw ArrayList lets loadAll's result be looped over
                // as Record objects. An element that is not a Record would throw
                // ClassCastException here.
                for (Record record : (ArrayList<Record>) (ArrayList) BookmarkStore.loadAll(db)) {
                    imageFileRemover.deleteImage(record.icon);
                    if ("http://youtu.be/S5cR-Wy-f_A".equals(record.url)) {
                        // Deletes by id while looping over a list already loaded into memory, so
                        // the delete does not disturb the iteration.
                        db.delete("bookmark", "id=?", new String[]{Long.toString(record.id)});
                        ImageFileRemover remover = new ImageFileRemover();
                        remover.deleteImage(record.icon);
                    }
                }
            }
            else {
                db.execSQL("DROP TABLE IF EXISTS bookmark");
                db.execSQL("CREATE TABLE bookmark (id INTEGER PRIMARY KEY,name TEXT NOT NULL,url TEXT NOT NULL,icon TEXT NOT NULL);");
            }
        }

        // History items.
        if (1 > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS history");
            db.execSQL("CREATE TABLE history (name TEXT NOT NULL,url TEXT PRIMARY KEY,orderNumber INTEGER NOT NULL UNIQUE);");
        }

        // Tabs.
        if (5 > oldVersion) {
            // Starts cache cleanup on its own thread before the tabs table is dropped and rebuilt,
            // and does not wait for it.
            new Thread(CacheCleanupTask.INSTANCE).start();
            db.execSQL("DROP TABLE IF EXISTS tabs");
            db.execSQL("CREATE TABLE tabs (id INTEGER PRIMARY KEY,title TEXT NOT NULL,url TEXT NOT NULL,isSelected INTEGER NOT NULL,isIncognito INTEGER NOT NULL);");
        }

        // Adblock
        if (3 > oldVersion) {
            boolean hasSubscriptions = false;
            // Checks sqlite_master before the drop to learn whether the subscriptions table
            // existed. DISTINCT tbl_name yields at most one row.
            Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'adblock_subscriptions'", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    hasSubscriptions = true;
                }
            }
            cursor.close();

            db.execSQL("DROP TABLE IF EXISTS adblock_subscriptions");
            db.execSQL("CREATE TABLE adblock_subscriptions (id INTEGER PRIMARY KEY,name TEXT NOT NULL,attribution TEXT NOT NULL,url TEXT NOT NULL,lastUpdateTime INTEGER NOT NULL,expireTime INTEGER NOT NULL);");
            // Defaults are inserted only when the table did not exist before the upgrade. When it
            // did exist, the rebuilt table gets no rows here.
            if (!hasSubscriptions) {
                AdblockSubscriptionStore.insertDefaults(db);
            }
        }

        if (3 > oldVersion) {
            // For files older than 3 the whitelist is recreated with no hostnames.
            db.execSQL("DROP TABLE IF EXISTS adblock_whitelist");
            db.execSQL("CREATE TABLE adblock_whitelist (hostname TEXT PRIMARY KEY);");
        }
    }
}
