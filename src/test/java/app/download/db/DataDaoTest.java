/*
 * Checks that the data stores keep their records across a reload: each test writes through a store
 * or straight through the shared DatabaseWriter queue, calls DataTestSupport.forgetDaos, and then
 * asks DaoRegistry for fresh stores whose contents must match. It covers download rows with their
 * parts, the per-download stream tables and their removal with the download, bookmarks, history
 * trimming, saved tabs with screenshots, the built-in shortcuts, the ad-block whitelist and
 * subscriptions, and the shared database lock that part writes wait on. setUp clears all stored
 * data before every test.
 */
package app.download.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.collections.ByIndexComparator;
import app.collections.ScreenshotFiles;
import app.collections.records.SortableRecord;
import app.download.model.DownloadPartInfo;
import app.download.model.KeyedValue;
import app.download.model.QueueItem;
import app.download.model.RequestEntry;
import app.download.model.TaskRecord;
import app.media.net.TrackFormat;
import database.DeleteWhere;
import database.InsertRow;
import db.dao.DaoRegistry;
import db.dao.DataTestSupport;
import model.BrowserTab;
import model.Record;
import persistence.DatabaseWriter;
import sync.DatabaseLock;
import valnonix.apps.libcommon.http.HttpRequest;

@RunWith(RobolectricTestRunner.class)
public class DataDaoTest {

    @Before
    public void setUp() throws Exception {
        DataTestSupport.reset();
    }

    /**
     * Takes the path as a plain string and never touches the file system, unlike the download
     * tests' helper.
     */
    private static long newDownload(String path, String url) {
        RequestEntry entry = new RequestEntry(path, new HttpRequest(url, "http://h/", "http://h"));
        DaoRegistry.getDownloadDao().insert(entry);
        return entry.id;
    }

    /**
     * Arguments alternate column name and value; every value is stored as its String form and the
     * row is queued on the same writer the stores use, so rows can be set up for tables without a
     * store method.
     */
    private static void insert(String table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        DatabaseWriter.getInstance().enqueue(new InsertRow(table, values));
    }

    @Test
    public void downloadsAndTheirPartsAreStoredUpdatedAndDeleted() throws Exception {
        DownloadRecords dao = DaoRegistry.getDownloadDao();
        long id = newDownload("/d/a.mp4", "http://h/a.mp4");
        long other = newDownload("/d/c.mp4", "http://h/c.mp4");
        // Ids are handed out one after another.
        assertEquals(id + 1, other);
        dao.setDownloaded(other, 1);
        // Bytes already saved but neither parts nor files to resume from.
        assertFalse(dao.canRemove(dao.get(other)));
        dao.setDownloaded(id, 500);
        dao.setSize(id, 1000);
        dao.setAuxProgress(id, 7);
        dao.setStatusAndSubStatus(id, 2, 2004);
        dao.setPath(id, "/d/b.mp4");
        dao.setRequest(id, new HttpRequest("http://h/b.mp4"));
        // Transient progress shows in bytesDone at once but is not saved: after the reload
        // bytesDone is 0 while downloaded keeps 500.
        dao.setTransientProgress(id, 42);
        assertEquals(42, dao.get(id).bytesDone);
        assertEquals(500, dao.get(id).downloaded);
        // Arguments are download id, part number, chunk start, position, chunk length, chunk
        // stride and downloaded bytes, in the order read back below.
        DownloadPartInfo part = new DownloadPartInfo(id, 1, 0, 10, 100, 200, 10);
        DownloadPartRecords parts = DaoRegistry.getDownloadPartDao();
        parts.addIfAbsent(part);
        part.position = 60;
        part.downloadedBytes = 60;
        // UpdatePart is queued on the part store's writer directly, so the new position and byte
        // count of 60 reach storage without another addIfAbsent.
        parts.writer.enqueue(new DownloadPartRecords.UpdatePart(part));
        // Drops the cached stores so every read after this comes from what was stored.
        DataTestSupport.forgetDaos();

        dao = DaoRegistry.getDownloadDao();
        RequestEntry back = dao.get(id);
        assertEquals("/d/b.mp4", back.path);
        // fileName follows the last path segment, so setPath changes it too.
        assertEquals("b.mp4", back.fileName);
        assertEquals(new HttpRequest("http://h/b.mp4"), back.request);
        assertEquals(500, back.downloaded);
        assertEquals(1000, back.size);
        assertEquals(7, back.auxProgress);
        assertEquals(0, back.bytesDone);
        assertTrue(back.isFailed());
        assertEquals(2004, back.subStatus);
        assertEquals(back, dao.getByRequest(new HttpRequest("http://h/b.mp4")));
        // With a saved part to resume from, the removability check that failed for the other
        // download now passes.
        assertTrue(dao.canRemove(back));
        DownloadPartInfo partBack = DaoRegistry.getDownloadPartDao().partStore.findByKey(id).get(0);
        assertArrayEquals(new long[]{id, 1, 0, 60, 100, 200, 60}, new long[]{partBack.downloadId,
                partBack.partNumber, partBack.chunkStart, partBack.position, partBack.chunkLength,
                partBack.chunkStride, partBack.downloadedBytes});

        // Deleting a download also deletes its parts and leaves the other download as the only
        // row.
        dao.delete(id);
        DataTestSupport.forgetDaos();
        assertFalse(DaoRegistry.getDownloadDao().contains(id));
        assertEquals(1, DaoRegistry.getDownloadDao().getAll().size());
        assertFalse(DaoRegistry.getDownloadPartDao().partStore.containsKey(id));
        // get throws for an unknown id rather than returning null.
        assertThrows(DownloadRecords.DownloadNotFoundException.class, () -> DaoRegistry.getDownloadDao().get(id));
    }

    @Test
    public void streamPlaylistsAndFilesAreKeptPerDownload() throws Exception {
        long id = newDownload("/d/v", "http://h/v.m3u8");
        // Variant and track records go through their stores; file rows and DASH manifest info go
        // in as raw rows.
        TaskRecord variant = new TaskRecord(id, 2, "avc1", 1280, 720, 30, 2000000, "http://h/720.m3u8");
        DaoRegistry.getDownloadPlaylistDao().addIfAbsent(variant);
        TrackFormat track = new TrackFormat(2, "video/mp4", "avc1", "en", 0, 1920, 1080, 1, 4000000);
        DaoRegistry.getDownloadManifestDao().addIfAbsent(new KeyedValue(id, track));
        insert("download_files", "id", id, "fileId", 3, "request_url", "http://h/s3.ts", "request_referer", "",
                "request_origin", "", "path", "/d/v/s3.ts", "downloaded", 5, "size", 9, "resumeAllowed", 1,
                "isDownloadFinished", 1);
        // A file row whose id 99 has no download behind it.
        insert("download_files", "id", 99, "fileId", 0, "request_url", "u", "request_referer", "",
                "request_origin", "", "path", "/orphan", "downloaded", 0, "size", 0, "resumeAllowed", 0,
                "isDownloadFinished", 0);
        insert("download_mpeg_dash_manifest_info", "id", id, "minBufferTime", 1500, "profiles", "p");
        DataTestSupport.forgetDaos();

        TaskRecord variantBack = DaoRegistry.getDownloadPlaylistDao().getPlaylists(id).get(0);
        assertEquals(variant, variantBack);
        assertEquals(2000000, variantBack.bandwidth);
        assertEquals(720, variantBack.height);
        assertEquals(track, DaoRegistry.getDownloadManifestDao().getPlaylistIds(id).get(0).value);
        QueueItem file = DaoRegistry.getDownloadFileDao().getFiles(id).get(0);
        // fileName comes from the last segment of the stored path /d/v/s3.ts.
        assertEquals("s3.ts", file.fileName);
        assertEquals(5, file.downloaded);
        assertTrue(file.resumeAllowed && file.downloadFinished);
        // Both counts are 1 for this download's single finished file row.
        assertArrayEquals(new long[]{1, 1}, DaoRegistry.getDownloadFileDao().getFileCounts(id));
        // hasFiles is false for 99 even though a file row carries that id.
        assertFalse(DaoRegistry.getDownloadFileDao().hasFiles(99));
        assertEquals(1500, DaoRegistry.getDownloadMediaDao().manifestStore.findByKey(id).get(0).minBufferTime);

        // Deleting the download clears its playlists, tracks, file rows and manifest info.
        DaoRegistry.getDownloadDao().delete(id);
        DataTestSupport.forgetDaos();
        assertTrue(DaoRegistry.getDownloadPlaylistDao().getPlaylists(id).isEmpty());
        assertTrue(DaoRegistry.getDownloadManifestDao().getPlaylistIds(id).isEmpty());
        assertFalse(DaoRegistry.getDownloadFileDao().hasFiles(id));
        assertFalse(DaoRegistry.getDownloadMediaDao().manifestStore.containsKey(id));
    }

    @Test
    public void bookmarksAreAddedUpdatedAndRemoved() throws Exception {
        BookmarkStore store = DaoRegistry.getBookmarkDao();
        Record a = new Record(-1, "A", "http://a", "ia");
        store.add(a);
        // A second record with a URL that is already saved.
        store.add(new Record(-1, "same url", "http://a", "x"));
        Record b = new Record(-1, "B", "http://b", "ib");
        store.add(b);
        assertTrue(store.hasBookmark("http://b"));
        b.name = "B2";
        // The rename is queued as a raw update op; the icon is not touched and must come back as
        // ib.
        store.writer.enqueue(new BookmarkStore.UpdateBookmarkOp(b));
        store.remove(a);
        DataTestSupport.forgetDaos();

        List<Record> all = DaoRegistry.getBookmarkDao().getAll();
        assertEquals(1, all.size());
        assertEquals("B2", all.get(0).name);
        assertEquals("ib", all.get(0).icon);
        assertFalse(DaoRegistry.getBookmarkDao().hasBookmark("http://a"));
        // nextId is static and must be 2 once the store has loaded again.
        assertEquals(2, BookmarkStore.nextId);
    }

    @Test
    public void historyKeepsItsLimit() throws Exception {
        HistoryStore store = DaoRegistry.getTabDao();
        // kind is set to 2 before adding; trimHistory then keeps two of the four entries, the two
        // with the highest order.
        store.history.kind = 2;
        for (int i = 0; i < 4; i++) {
            // nextOrder is static, taken and increased per entry, giving each item its sort
            // position.
            SortableRecord r = new SortableRecord("p" + i, "http://p" + i, HistoryStore.nextOrder++);
            store.history.items.add(r);
            store.writer.enqueue(new HistoryStore.InsertHistoryOp(r));
        }
        store.trimHistory();
        // The rename is queued after the trim and targets p3, which the trim kept.
        store.writer.enqueue(new HistoryStore.RenameHistoryOp("http://p3", "last"));
        DataTestSupport.forgetDaos();

        HistoryStore back = DaoRegistry.getTabDao();
        List<SortableRecord> items = new ArrayList<>(back.history.items);
        Collections.sort(items, ByIndexComparator.INSTANCE);
        assertEquals(2, items.size());
        assertEquals("p2", items.get(0).name);
        assertEquals("last", items.get(1).name);
        // After the reload nextOrder must be 4, following four inserts.
        assertEquals(4, HistoryStore.nextOrder);
    }

    @Test
    public void tabsAreSavedWithTheirScreenshotAndCleared() throws Exception {
        TabStore store = DaoRegistry.getDownloadMpegDashDao();
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Tab 3 carries a 4x4 bitmap, so saving it also writes a screenshot file; tab 1 has none.
        store.writer.enqueue(new TabStore.SaveTabOp(new BrowserTab(3, "T", "http://t", true, false, shot, 1)));
        store.writer.enqueue(new TabStore.SaveTabOp(new BrowserTab(1, "U", "http://u", false, true, null, 0)));
        DataTestSupport.forgetDaos();

        TabStore back = DaoRegistry.getDownloadMpegDashDao();
        List<BrowserTab> tabs = new ArrayList<>(back.tabs.values());
        // Tabs are held in a map, so they are sorted by id before indexing.
        Collections.sort(tabs, TabIdComparator.INSTANCE);
        assertEquals(1, tabs.get(0).id);
        assertTrue(tabs.get(0).incognito);
        assertEquals("T", tabs.get(1).title);
        assertTrue(tabs.get(1).selected);
        // The screenshot file is looked up with 3 and 1, the first and last constructor arguments
        // of tab 3.
        File screenshot = new ScreenshotFiles().getScreenshotFile(3, 1);
        assertTrue(screenshot.exists());

        // clearTabs deletes the tab rows and their screenshot files.
        back.clearTabs();
        DataTestSupport.forgetDaos();
        assertFalse(screenshot.exists());
        assertTrue(DaoRegistry.getDownloadMpegDashDao().tabs.isEmpty());
    }

    @Test
    public void shortcutsListTheStartPageSites() {
        ShortcutList list = DaoRegistry.getHistoryDao();
        // Seven built-in entries, checked by the first title, the last URL and the first icon.
        assertEquals(7, list.shortcuts.size());
        assertEquals("Facebook", list.shortcuts.get(0).title);
        assertEquals("itemfix.com", list.shortcuts.get(6).url);
        assertNotNull(list.shortcuts.get(0).icon);
    }

    @Test
    public void adBlockWhitelistAndSubscriptionsAreStored() throws Exception {
        WhitelistStore whitelist = DaoRegistry.getAdblockWhitelistDao();
        // Whitelist rows go in raw; the delete queued after them on the same writer removes
        // gone.com.
        insert("adblock_whitelist", "hostname", "www.example.com");
        insert("adblock_whitelist", "hostname", "gone.com");
        whitelist.writer.enqueue(new DeleteWhere("adblock_whitelist", "hostname", "gone.com"));
        AdblockSubscriptionStore subscriptions = DaoRegistry.getAdblockSubscriptionDao();
        // Subscriptions start with nextId 1; update(0, values) sets lastUpdateTime on subscription
        // 0, which loadAll reads back after the reload.
        assertEquals(1, subscriptions.nextId);
        ContentValues values = new ContentValues();
        values.put("lastUpdateTime", 123L);
        subscriptions.update(0, values);
        DataTestSupport.forgetDaos();

        WhitelistStore back = DaoRegistry.getAdblockWhitelistDao();
        assertEquals(Collections.singleton("www.example.com"), back.allowedDomains);
        back.normalize();
        assertEquals(Collections.singleton("example.com"), back.normalizedDomains);
        assertEquals(123, AdblockSubscriptionStore.loadAll().get(0).lastUpdateTime);
    }

    @Test
    public void partWritesWaitForTheSharedDatabaseLock() throws Exception {
        DownloadPartRecords parts = DaoRegistry.getDownloadPartDao();
        DownloadPartInfo part = new DownloadPartInfo(7, 0, 0, 0, 10, 10, 0);
        Thread writer = new Thread(() -> parts.addIfAbsent(part));
        // The test thread holds the shared lock, so the writer's addIfAbsent has to block on it
        // and is still alive after 300 ms.
        synchronized (DatabaseLock.lock) {
            writer.start();
            writer.join(300);
            assertTrue(writer.isAlive());
        }
        // Leaving the synchronized block frees the lock; the write then finishes within 5 seconds
        // and the part is stored.
        writer.join(5000);
        assertTrue(parts.partStore.contains(part));
    }
}
