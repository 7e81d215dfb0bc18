/*
 * Checks the ad-block rule pieces. PatternMatcher is tested directly with each anchor type.
 * FilterOptions are checked for resource type, third-party and domain conditions. A FilterStore is
 * checked for page-wide exception rules, and a FilterEngine for replacing a list loaded again
 * under the same URL. AdBlockTestSupport.parse builds a filter list from a list URL and rule
 * lines; the engine tests call refresh after adding lists and before querying.
 */
package rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import adblock2.AdBlockTestSupport;
import filters.FilterStore;

@RunWith(RobolectricTestRunner.class)
public class AdBlockRulesTest {

    /**
     * Turns each piece into a SearchPattern and matches the whole set against the URL under one
     * anchor type.
     */
    private static boolean matches(AnchorType anchor, String url, String... pieces) {
        List<SearchPattern> patterns = new java.util.ArrayList<>();
        for (String piece : pieces) {
            patterns.add(new SearchPattern(piece));
        }
        return PatternMatcher.matches(patterns, anchor, url);
    }

    @Test
    public void anchorsAndSeparators() {
        // "ads.test^" matches the host or a subdomain, with or without a port or path.
        assertTrue(matches(AnchorType.DomainAnchored, "http://ads.test/x.js", "ads.test^"));
        assertTrue(matches(AnchorType.DomainAnchored, "https://cdn.ads.test:8080/", "ads.test^"));
        assertTrue(matches(AnchorType.DomainAnchored, "http://ads.test", "ads.test^"));
        // It does not match another host ending in the same text, the name in a query string, or a
        // longer final label ("tester").
        assertFalse(matches(AnchorType.DomainAnchored, "http://badads.test/", "ads.test^"));
        assertFalse(matches(AnchorType.DomainAnchored, "http://x.test/?u=ads.test/", "ads.test^"));
        assertFalse(matches(AnchorType.DomainAnchored, "http://ads.tester/", "ads.test^"));
        assertTrue(matches(AnchorType.LeftAnchored, "http://a.test/x", "http://a.test"));
        // A left anchor compares from the very start, so the scheme must match too.
        assertFalse(matches(AnchorType.LeftAnchored, "https://a.test/x", "http://a.test"));
        assertTrue(matches(AnchorType.RightAnchored, "http://a.swf.test/b.swf", ".swf"));
        // A right anchor needs the pattern at the very end; a query string after ".swf" breaks it.
        assertFalse(matches(AnchorType.RightAnchored, "http://a.test/b.swf?x", ".swf"));
        assertTrue(matches(AnchorType.LeftRightAnchored, "http://a.test/", "http://a.test/"));
        assertTrue(matches(AnchorType.NoAnchoring, "http://x.test/ad/big/banner.png", "/ad/", "banner"));
        // Unanchored pieces must appear in the given order: "banner" before "/ad/" fails.
        assertFalse(matches(AnchorType.NoAnchoring, "http://x.test/banner/ad/", "/ad/", "banner"));
        assertTrue(matches(AnchorType.DomainRightAnchored, "http://a.test/x/y.js", "a.test", "/y.js"));
        // An empty piece list matches any URL.
        assertTrue(matches(AnchorType.NoAnchoring, "http://a.test/"));
    }

    @Test
    public void optionsTypesPartyAndDomains() {
        FilterOptions options = AdBlockTestSupport.parse("u", "||t.test^$script,third-party,domain=~safe.test").filterRules.get(0).options;
        ResourceFilter script = new ResourceFilter();
        // 0x1L is the type the $script option accepts here; 0x2L below is the one ~image excludes.
        script.resourceType = 0x1L;
        script.isThirdParty = true;
        assertTrue(options.matches(script, "news.test"));
        assertFalse(options.matches(script, "www.safe.test"));
        script.isThirdParty = false;
        assertFalse(options.matches(script, "news.test"));
        ResourceFilter image = new ResourceFilter();
        image.resourceType = 0x2L;
        image.isThirdParty = true;
        assertFalse(options.matches(image, "news.test"));
        // no type options: every type but the excluded ones
        FilterOptions notImages = AdBlockTestSupport.parse("u", "banner$~image").filterRules.get(0).options;
        assertTrue(notImages.matches(script, "a.test"));
        assertFalse(notImages.matches(image, "a.test"));
    }

    @Test
    public void pageExceptionsOfTheLists() {
        FilterStore store = new FilterStore();
        store.engine.add(AdBlockTestSupport.parse("u", "@@||news.test^$document", "@@||forum.test^$elemhide",
                "@@||video.test^$genericblock", "/generic-ad.", "||ads.test^$domain=video.test"));
        store.engine.refresh("test");
        // On news.test, covered by the $document exception, both isAllowed and isBlocked answer
        // true.
        assertTrue(store.isAllowed("https://news.test/a", "news.test"));
        assertTrue(store.isBlocked("https://news.test/a", "news.test"));
        // forum.test's $elemhide exception does not make isAllowed true, but isBlocked does;
        // other.test, with no exception, gives false.
        assertFalse(store.isAllowed("https://forum.test/", "forum.test"));
        assertTrue(store.isBlocked("https://forum.test/", "forum.test"));
        assertFalse(store.isBlocked("https://other.test/", "other.test"));

        ResourceFilter filter = new ResourceFilter().withResourceFlag();
        // The generic "/generic-ad." rule blocks on an ordinary page.
        assertTrue(store.shouldBlock("http://x.test/generic-ad.js", filter, "https://other.test/", "other.test"));
        // $genericblock: rules without domains stay off, rules naming the page's domain apply
        assertFalse(store.shouldBlock("http://x.test/generic-ad.js", new ResourceFilter().withResourceFlag(), "https://video.test/", "video.test"));
        assertTrue(store.shouldBlock("http://ads.test/a.js", new ResourceFilter().withResourceFlag(), "https://video.test/", "video.test"));
    }

    @Test
    public void updatedListReplacesTheOldOne() {
        FilterEngine engine = new FilterEngine();
        // The third list reuses URL a, so it takes the place of the first list and keeps its index
        // 0.
        engine.add(AdBlockTestSupport.parse("http://l.test/a", "||one.test^"));
        engine.add(AdBlockTestSupport.parse("http://l.test/b", "||two.test^"));
        engine.add(AdBlockTestSupport.parse("http://l.test/a", "||three.test^"));
        engine.refresh("test");
        assertEquals(Arrays.asList("http://l.test/a", "http://l.test/b"),
                Arrays.asList(engine.filterLists.get(0).url, engine.filterLists.get(1).url));
        // Two blocking rules: two.test and three.test. The one.test rule left with the old list.
        assertEquals(2, engine.blockingRules.size());
        assertEquals(1, engine.indexOf("http://l.test/b"));
        // indexOf gives -1 for a URL that names no loaded list.
        assertEquals(-1, engine.indexOf("http://l.test/c"));
    }
}
