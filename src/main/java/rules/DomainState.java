/*
 * Works out, for one URL, which of four whitelist options the filter lists grant it, and keeps the
 * result with the URL and host. update recomputes only when the URL changes. applyRules ORs the
 * option flags of every matching rule and then maps each of the four bits to its boolean. reset,
 * update, equals, hashCode and toString are synchronized on the instance, and applyRules runs
 * under that lock when update calls it.
 */
package rules;

import java.util.List;
import java.util.Objects;

import base.Objects2;

// @formatter:on

public class DomainState {

	// @formatter:off
	
	public String domainUrl;
	public String domainHostName;
	public boolean hasDocument;
	public boolean hasElemHide;
	public boolean hasGenericBlock;
	public boolean hasGenericHide;
	
	// @formatter:on

	public DomainState() {
		reset();
	}

	public synchronized void reset() {
		domainUrl = "";
		domainHostName = "";
		hasDocument = false;
		hasElemHide = false;
		hasGenericBlock = false;
		hasGenericHide = false;
	}

	public synchronized void update(String url, String hostName, List<FilterList> entries) {
		// Only the URL is compared, so a call with the same URL but another host or other rule
		// lists keeps the old result.
		if (domainUrl.equals(url)) {
			// cached
			return;
		}
		reset();
		domainUrl = url;
		domainHostName = hostName;
		applyRules(url, hostName, entries);
	}

	public final void applyRules(String url, String hostName, List<FilterList> entries) {
		// Bits gathered across all lists; the loop over lists stops early once all four are set.
		long rule = 0;
		// 61440 = 0xF000, all four whitelist bits; stop once every bit is set
		for (int i = 0; i < entries.size() && rule != 61440L; i++) {
			FilterList entry = entries.get(i);
			Objects.requireNonNull(entry);
			ResourceFilter filter = new ResourceFilter();
			// The filter offered to each rule's options asks for all four whitelist types.
			filter.whiteListType = 61440L;
			FingerPrint urlFingerPrint = new FingerPrint(url);
			long matched = 0;
			for (int j = 0; j < entry.matchRules.size() && matched != 61440L; j++) {
				MatchRule matchRule = entry.matchRules.get(j);
				long ruleBits = matchRule.matchFingerPrint.bits;
				// A rule counts when its options accept the filter and host, every bit of its
				// fingerprint is also set in the URL's fingerprint, and its pattern matches the
				// URL.
				if (matchRule.options.matches(filter, hostName)
						&& (urlFingerPrint.bits & ruleBits) == ruleBits
						&& PatternMatcher.matches(matchRule.matchData, matchRule.matchAnchor, url)) {
					matched |= matchRule.options.optionFlags;
				}
			}
			rule |= matched;
		}
		// For example, matched flags 0x1000 | 0x4000 give 0x5000, which sets hasDocument and
		// hasGenericHide and leaves the other two false from reset.
		if ((rule & 0x1000L) > 0) {
			hasDocument = true;
		}
		if ((rule & 0x2000L) > 0) {
			hasElemHide = true;
		}
		if ((rule & 0x8000L) > 0) {
			hasGenericBlock = true;
		}
		if ((rule & 0x4000L) > 0) {
			hasGenericHide = true;
		}
	}

	@Override
	public synchronized boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || DomainState.class != o.getClass())
			return false;
		DomainState aInfo = (DomainState) o;
		return Objects2.equal(domainUrl, aInfo.domainUrl)
				&& Objects2.equal(domainHostName, aInfo.domainHostName)
				&& Objects2.equal(hasDocument, aInfo.hasDocument)
				&& Objects2.equal(hasElemHide, aInfo.hasElemHide)
				&& Objects2.equal(hasGenericBlock, aInfo.hasGenericBlock)
				&& Objects2.equal(hasGenericHide, aInfo.hasGenericHide);
	}

	@Override
	public synchronized int hashCode() {
		return Objects2.hash(domainUrl, domainHostName, hasDocument, hasElemHide, hasGenericBlock, hasGenericHide);
	}

	@Override
	public synchronized String toString() {
		return "domainUrl: " + domainUrl + " - domainHostName: " + domainHostName
				+ " - " + hasDocument + ", " + hasElemHide + ", " + hasGenericBlock + ", " + hasGenericHide;
	}

}
