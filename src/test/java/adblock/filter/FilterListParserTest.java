/*
 * Checks FilterListParser.parseFilterList on whole list texts. The header line decides whether a
 * list is valid, and "! key: value" lines fill its metadata. Each remaining line becomes a
 * blocking rule, an element-hiding rule, a page-level match rule, or is dropped. One parser
 * instance serves every test, and each call passes a source URL, the text and a trailing 0. The
 * assertions fix the order rules keep, the bit values that option keywords set and which malformed
 * lines drop out.
 */
package adblock.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rules.AnchorType;
import rules.ElementHidingRule;
import rules.FilterList;
import rules.FilterRule;

@RunWith(RobolectricTestRunner.class)
public class FilterListParserTest {

    private final FilterListParser parser = new FilterListParser();

    @Test
    public void parsesHeaderMetadataRulesAndHiding() {
        // The "[Adblock Plus 2.0]" first line is what makes the list valid; text lacking it is
        // refused, as refusesTextWithoutHeader shows.
        FilterList list = parser.parseFilterList("http://lists.test/a.txt", String.join("\n",
                "[Adblock Plus 2.0]",
                "! Title: Test list",
                "! Homepage: https://lists.test/",
                "! Expires: 2 days (update frequency)",
                "! Redirect: https://mirror.test/a.txt",
                "! Version: 202612",
                "||ads.test^$script,third-party",
                "|http://banner.test/top|",
                "@@||ads.test/ok.js",
                "/track[0-9]+\\.gif/",
                "$popup,domain=video.test|~music.video.test",
                "example.test,~shop.example.test##.ad-box",
                "news.test#@#.ad-box",
                "shop.test#?#div:has(.ad)",
                "x.test$~ping",
                "y.test$",
                "!", "!--------", "!no space", "@@", "||", "|"), 0);

        assertTrue(list.valid);
        assertEquals("http://lists.test/a.txt", list.url);
        assertEquals("Test list", list.title);
        assertEquals("https://lists.test", list.homepage);
        // Expires "2 days" is kept in seconds, 2 × 86400 = 172800, and the "(update frequency)"
        // suffix is ignored.
        assertEquals(2 * 86400L, list.expires);
        assertEquals("https://mirror.test/a.txt", list.redirect);
        assertTrue(list.hasRedirect());
        assertEquals(202612L, list.version);

        // the unsupported ~ping, the empty options, the extended CSS rule, the bare comments and the
        // lines without a pattern are dropped
        assertEquals(5, list.filterRules.size());
        // Rules keep input order, so index 0 is the first rule line. Its "||" prefix becomes
        // DomainAnchored, and the "$script,third-party" part leaves the pattern text "ads.test^",
        // sets includedTypes to 0x1 and sets thirdParty to TRUE.
        FilterRule domain = list.filterRules.get(0);
        assertEquals(AnchorType.DomainAnchored, domain.anchor);
        assertEquals("ads.test^", domain.patterns.get(0).text);
        assertEquals(0x1L, domain.options.includedTypes);
        assertEquals(Boolean.TRUE, domain.options.thirdParty);
        assertFalse(domain.exception);
        // A pattern with "|" at both ends is anchored left and right. The "@@" prefix marks index
        // 2 as an exception, and the slash-delimited line at index 3 gets a compiled regex.
        assertEquals(AnchorType.LeftRightAnchored, list.filterRules.get(1).anchor);
        assertTrue(list.filterRules.get(2).exception);
        assertNotNull(list.filterRules.get(3).regex);
        // A line holding only options keeps null patterns. Its "domain=" value splits on "|", and
        // a leading "~" sends a domain to the excluded list.
        FilterRule optionsOnly = list.filterRules.get(4);
        assertNull(optionsOnly.patterns);
        assertEquals(0x80L, optionsOnly.options.includedTypes);
        assertEquals("video.test", optionsOnly.options.includedDomains.get(0).domain);
        assertEquals("music.video.test", optionsOnly.options.excludedDomains.get(0).domain);

        assertEquals(2, list.elementHidingRules.size());
        // The comma-separated domains before "##" split the same way: plain names are included and
        // "~" names excluded. "#@#" makes the second hiding rule an exception.
        ElementHidingRule hiding = list.elementHidingRules.get(0);
        assertEquals(".ad-box", hiding.selector);
        assertEquals("example.test", hiding.included.get(0).domain);
        assertEquals("shop.example.test", hiding.excluded.get(0).domain);
        assertFalse(hiding.exception);
        assertTrue(list.elementHidingRules.get(1).exception);
    }

    @Test
    public void refusesTextWithoutHeader() {
        FilterList list = parser.parseFilterList("http://lists.test/b.txt", "! Title: no header\n||ads.test^", 0);
        assertFalse(list.valid);
        // An invalid list still carries an empty, non-null rule list, and empty text counts as
        // lacking the header.
        assertTrue(list.filterRules.isEmpty());
        assertFalse(parser.parseFilterList("u", "", 0).valid);
    }

    @Test
    public void pageExceptionsBecomeMatchRulesAndOptionsParse() {
        FilterList list = parser.parseFilterList("u", String.join("\n", "[Adblock Plus 3.1]",
                "@@||news.test^$document", "@@||forum.test^$elemhide,generichide",
                "ads$~image,~third-party", "/path$x/y", "! Expires: 3 weeks"), 0);
        // Both "@@" rules with page-level options land in matchRules. "$document" gives
        // optionFlags 0x1000, and "$elemhide,generichide" together give 0x6000.
        assertEquals(2, list.matchRules.size());
        assertEquals(0x1000L, list.matchRules.get(0).options.optionFlags);
        assertEquals(0x6000L, list.matchRules.get(1).options.optionFlags);
        // Index 0 of filterRules is the "ads" line, so the two page exceptions are not placed
        // ahead of it. "~image" sets 0x2 in excludedTypes, and "~third-party" makes thirdParty
        // FALSE.
        FilterRule inverted = list.filterRules.get(0);
        assertEquals(0x2L, inverted.options.excludedTypes);
        assertEquals(Boolean.FALSE, inverted.options.thirdParty);
        // a '$' followed by a '/' is part of the pattern
        assertEquals("/path$x/y", list.filterRules.get(1).patterns.get(0).text);
        // only hours and days count
        assertEquals(0L, list.expires);
    }
}
