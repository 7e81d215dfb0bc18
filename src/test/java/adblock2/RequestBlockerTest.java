/*
 * Checks RequestBlocker, which decides for a WebResourceRequest and a page URL whether to block,
 * through the instances that AdBlockComponents and WhitelistComponents expose. Rules come from
 * AdBlockTestSupport.parse and go through FilterManager.addFilterToEngine into the ad store, or
 * straight into the miner store. setUp resets stores, database and preferences before each test. A
 * blocking decision depends on the resource type and party derived from the URL, the page host's
 * whitelist entry and the enable preferences. Element hiding is read through the blocker's
 * filterList for a page URL and its canonical host.
 */
package adblock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import adblock.AdBlockComponents;
import adblock.WhitelistComponents;
import app.download.db.WhitelistStore;
import appcontext.AdBlockPrefsHolder;
import db.dao.DaoRegistry;
import filters.MinerFilterStore;
import rules.ResourceFilter;
import sync.DatabaseLock;

@RunWith(RobolectricTestRunner.class)
public class RequestBlockerTest {

    static final String PAGE = "https://www.news.test/story";

    @Before
    public void setUp() throws Exception {
        AdBlockTestSupport.reset();
    }

    /**
     * Builds a fixed GET request with no redirect or gesture. Only the URL, the main-frame flag
     * and the headers vary, and the headers may be null.
     */
    static WebResourceRequest request(String url, boolean mainFrame, Map<String, String> headers) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    static WebResourceRequest request(String url) {
        return request(url, false, Collections.emptyMap());
    }

    @Test
    public void blocksThirdPartyScriptUnlessHostWhitelisted() {
        FilterManager.addFilterToEngine(AdBlockTestSupport.parse("http://lists.test/ads.txt", "||ads.test^$script,third-party", "@@||ads.test/ok.js"));
        RequestBlocker blocker = new AdBlockComponents().engine;

        assertTrue(blocker.shouldBlockRequest(request("http://ads.test/show.js"), PAGE));
        assertFalse(blocker.shouldBlockRequest(request("http://ads.test/ok.js"), PAGE));
        // Same host, but a .png is not a script, so the $script rule does not match.
        assertFalse(blocker.shouldBlockRequest(request("http://ads.test/pic.png"), PAGE));
        // A main-frame request for the same script URL passes, here with null headers.
        assertFalse(blocker.shouldBlockRequest(request("http://ads.test/show.js", true, null), PAGE));

        WhitelistStore store = DaoRegistry.getAdblockWhitelistDao();
        // The whitelist is changed under DatabaseLock.lock, and normalize() runs before the
        // blocker reads it.
        synchronized (DatabaseLock.lock) {
            store.allowedDomains.add("www.news.test");
            store.normalize();
        }
        // The whitelist is keyed by the page host, not the resource host, so the same script is
        // still blocked on another page.
        assertFalse(blocker.shouldBlockRequest(request("http://ads.test/show.js"), PAGE));
        assertTrue(blocker.shouldBlockRequest(request("http://ads.test/show.js"), "https://other.test/"));

        AdBlockPrefsHolder.prefs.edit().putBoolean("adBlockEnable", false).commit();
        // With adBlockEnable off, shouldBlockUrl returns false even for a page that is not
        // whitelisted.
        assertFalse(blocker.shouldBlockUrl("http://ads.test/show.js", "https://other.test/"));
    }

    @Test
    public void blocksMinersWhileMinerBlockingIsOn() {
        // The miner list is loaded straight into MinerFilterStore under the nocoin URL, without
        // going through FilterManager.
        MinerFilterStore.getInstance().load(AdBlockTestSupport.parse(NocoinList.nocoinUrl, "||coinhive.test^"));
        RequestBlocker miner = new WhitelistComponents().filter;
        assertTrue(miner.shouldBlockRequest(request("https://coinhive.test/lib/miner.min.js"), PAGE));
        // The ad blocker does not consult the miner rules. Turning minerBlockEnable off then stops
        // the miner blocker as well.
        assertFalse(new AdBlockComponents().engine.shouldBlockRequest(request("https://coinhive.test/lib/miner.min.js"), PAGE));
        AdBlockPrefsHolder.prefs.edit().putBoolean("minerBlockEnable", false).commit();
        assertFalse(miner.shouldBlockRequest(request("https://coinhive.test/lib/miner.min.js"), PAGE));
    }

    @Test
    public void elementHidingSelectorsAndExceptions() {
        FilterManager.addFilterToEngine(AdBlockTestSupport.parse("http://lists.test/hide.txt", "##.generic",
                "news.test##.news-ad", "news.test#@#.generic", "shop.test##.shop-ad",
                "@@||nohide.test^$generichide", "@@||forum.test^$elemhide"));
        // as JsBridge asks
        RequestBlocker hider = new AdBlockComponents().engine;
        // On news.test the generic ".generic" is cancelled by the news.test exception and appears
        // only among the exception selectors. shop.test has no exception, so it gets both
        // selectors, the generic one first.
        assertEquals(Arrays.asList(".news-ad"), new ArrayList<>(hider.filterList.getSelectors(PAGE, hider.canonicalHost(PAGE))));
        assertEquals(Arrays.asList(".generic"), new ArrayList<>(hider.filterList.getExceptionSelectors(PAGE, hider.canonicalHost(PAGE))));
        assertEquals(Arrays.asList(".generic", ".shop-ad"), new ArrayList<>(hider.filterList.getSelectors("https://shop.test/", "shop.test")));
        // $generichide drops the generic selectors, and with no site rule for nohide.test nothing
        // remains. The $elemhide page exception shows up through isBlockedByFilterList.
        assertTrue(hider.filterList.getSelectors("https://nohide.test/", "nohide.test").isEmpty());
        assertTrue(hider.isBlockedByFilterList("https://forum.test/t/1"));
        assertFalse(hider.isBlockedByFilterList(PAGE));
    }

    @Test
    public void classifiesTypeAndParty() {
        RequestBlocker blocker = new AdBlockComponents().engine;
        ResourceFilter image = new ResourceFilter();
        // The type follows the extension: .png gives 0x2 and .js gives 0x1. cdn.news.test counts
        // as first party for news.test, while a.b.news.test, two labels deeper, counts as third
        // party.
        blocker.classifyUri(Uri.parse("http://cdn.news.test/a.png"), "news.test", image);
        assertEquals(0x2L, image.resourceType);
        assertFalse(image.isThirdParty);
        ResourceFilter deep = new ResourceFilter();
        blocker.classifyUri(Uri.parse("http://a.b.news.test/x.js"), "news.test", deep);
        assertEquals(0x1L, deep.resourceType);
        assertTrue(deep.isThirdParty);

        FilterManager.addFilterToEngine(AdBlockTestSupport.parse("http://lists.test/x.txt", "/api/track$xmlhttprequest"));
        // The X-Requested-With header is what marks a request as xmlhttprequest. Without it, the
        // $xmlhttprequest rule does not match.
        Map<String, String> ajax = Collections.singletonMap("X-Requested-With", "XMLHttpRequest");
        assertTrue(blocker.shouldBlockRequest(request("https://news.test/api/track", false, ajax), PAGE));
        assertFalse(blocker.shouldBlockRequest(request("https://news.test/api/track"), PAGE));
    }
}
