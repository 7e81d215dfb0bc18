/*
 * Drives subscription loading end to end against a LocalHttpServer. Lists are fetched from the
 * subscription row's URL, parsed, saved as files and loaded into the ad or miner FilterStore. The
 * row is then updated with the list's homepage, expiry and any redirect. setUp gives each test a
 * fresh database, empty engines and a new server, and tearDown closes the server. The tests assert
 * right after calling LoadFiltersTask or BackgroundInit.run, so they need the load finished when
 * the call returns. Whether a download happens depends on the update-policy preference and on the
 * row's expiry.
 */
package adblock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import app.download.db.AdblockSubscriptionStore;
import app.storage.file.VersionedFileStorage;
import appcontext.AdBlockPrefsHolder;
import core.AppServices;
import filters.AdBlockFilterStore;
import filters.FilterStore;
import filters.MinerFilterStore;
import ratelimit.ExpiringRecord;
import startup.BackgroundInit;
import valnonix.apps.libcommon.http.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
public class FilterListsLoadTest {

    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        AdBlockTestSupport.reset();
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Reads the first subscription row, the one that AdBlockTestSupport.setSubscription rewrites.
     */
    private static ExpiringRecord row() {
        return AdblockSubscriptionStore.loadAll().get(0);
    }

    @Test
    public void startUpDownloadsSavesAndLoadsBothLists() {
        server.serve("/list.txt", 200, "[Adblock Plus 2.0]\n! Homepage: https://home.test/\n! Expires: 5 days\n||ads.test^");
        server.serve("/nocoin.txt", 200, "[Adblock Plus 2.0]\n||coinhive.test^");
        // A last update time of 0 makes the row look long out of date, so start-up fetches the
        // list.
        AdBlockTestSupport.setSubscription(server.url("/list.txt"), 0);
        NocoinList.nocoinUrl = server.url("/nocoin.txt");

        BackgroundInit.run();

        assertTrue(AdBlockTestSupport.blocks(AdBlockFilterStore.getInstance(), "http://ads.test/a.js"));
        assertTrue(AdBlockTestSupport.blocks(MinerFilterStore.getInstance(), "http://coinhive.test/m.js"));
        // The miner list goes only to the miner store, so the ad store must not block the coinhive
        // URL.
        assertFalse(AdBlockTestSupport.blocks(AdBlockFilterStore.getInstance(), "http://coinhive.test/m.js"));
        assertTrue(Arrays.asList(AdBlockPrefsHolder.context.fileList()).containsAll(Arrays.asList("EasyList.filter", "MyMinerList.filter")));
        ExpiringRecord row = row();
        // Attribution comes from the "! Homepage:" line with its trailing slash dropped. The
        // expiry period comes from "5 days", 5 × 86400 = 432000 seconds. After the download the
        // row is no longer expired, although its last update time was set to 0.
        assertEquals("https://home.test", row.attribution);
        assertEquals(5 * 86400L, row.expiryPeriod);
        assertFalse(row.isExpired());
    }

    @Test
    public void followsRedirectAndStoresTheNewAddress() {
        server.serve("/new.txt", 200, "[Adblock Plus 2.0]\n||new.test^");
        server.serve("/old.txt", 200, "[Adblock Plus 2.0]\n! Redirect: " + server.url("/new.txt") + "\n||old.test^");
        AdBlockTestSupport.setSubscription(server.url("/old.txt"), 0);

        new FilterManager.LoadFiltersTask().executeOnExecutor(AppServices.getExecutor());

        // The "! Redirect:" line makes the loader fetch the new address and write it into the row.
        // Only the new list's rules end up in the engine; the old list's ||old.test^ is not kept.
        assertEquals(server.url("/new.txt"), row().url);
        assertTrue(AdBlockTestSupport.blocks(AdBlockFilterStore.getInstance(), "http://new.test/"));
        assertFalse(AdBlockTestSupport.blocks(AdBlockFilterStore.getInstance(), "http://old.test/"));
    }

    @Test
    public void savedCopyLoadsAndExpiredListUpdatesPerPolicy() throws Exception {
        // Writes a saved copy under the file name the ad list uses, holding a rule the server
        // never serves.
        try (FileOutputStream out = AdBlockPrefsHolder.context.openFileOutput("EasyList.filter", Context.MODE_PRIVATE)) {
            out.write("[Adblock Plus 2.0]\n||saved.test^".getBytes());
        }
        server.serve("/list.txt", 200, "[Adblock Plus 2.0]\n||fresh.test^");
        AdBlockTestSupport.setSubscription(server.url("/list.txt"), 0);
        FilterStore store = AdBlockFilterStore.getInstance();

        // MANUAL keeps the expired row from being downloaded, so only saved data can be loaded.
        AdBlockPrefsHolder.prefs.edit().putString("adBlockFilterListUpdatePolicy", "MANUAL").commit();
        // A cached tree for the same URLs that can't be read gives way to the saved copies.
        ByteArrayOutputStream urls = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(urls)) {
            out.writeObject(new ArrayList<>(Arrays.asList(server.url("/list.txt"))));
        }
        VersionedFileStorage cache = new VersionedFileStorage();
        // The cache names the same subscription URL, but three bytes are no readable tree. Loading
        // therefore falls back to the saved file instead of failing.
        cache.writeBytes("serialized_filters_urls", urls.toByteArray());
        cache.writeBytes("serialized_version", new byte[]{0, 0, 0, 0, 0, 0, 0, 1});
        cache.writeBytes("serialized_filters", new byte[]{1, 2, 3});
        new FilterManager.LoadFiltersTask().executeOnExecutor(AppServices.getExecutor());
        assertTrue(AdBlockTestSupport.blocks(store, "http://saved.test/"));
        assertFalse(server.requests.containsKey("/list.txt"));

        AdBlockPrefsHolder.prefs.edit().putString("adBlockFilterListUpdatePolicy", "AUTOMATIC_ANY").commit();
        // With AUTOMATIC_ANY the still-expired row is downloaded. The fresh list replaces the
        // saved one instead of joining it, so the engine holds a single list.
        new FilterManager.LoadFiltersTask().executeOnExecutor(AppServices.getExecutor());
        assertTrue(server.requests.containsKey("/list.txt"));
        assertTrue(AdBlockTestSupport.blocks(store, "http://fresh.test/"));
        assertFalse(AdBlockTestSupport.blocks(store, "http://saved.test/"));
        assertEquals(1, store.engine.filterLists.size());

        // not expired any more: no download
        server.requests.clear();
        // The download just refreshed the row's last update time, so under the same policy nothing
        // is fetched.
        new FilterManager.LoadFiltersTask().executeOnExecutor(AppServices.getExecutor());
        assertFalse(server.requests.containsKey("/list.txt"));
    }
}
