package rules;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import serial.StreamWriter;
import serialization.Storable;

/**
 * One parsed Adblock Plus list: its header fields and its rules.
 */
public class FilterList implements Storable {

	// rules kept per kind at most; the parser stops a fresh download there
	public static final int MAX_RULES = 50000;

	// @formatter:off
	public boolean valid;
	public String url;
	public String title;
	public String homepage;
	public long expires;	// seconds
	public String redirect;
	public String checksum;
	public long version;
	public ArrayList<FilterRule> filterRules = new ArrayList<>();
	public ArrayList<ElementHidingRule> elementHidingRules = new ArrayList<>();
	public ArrayList<MatchRule> matchRules = new ArrayList<>();
	// @formatter:on

	public FilterList(boolean valid, String url) {
		this.valid = valid;
		this.url = url;
	}

	/**
	 * The fields in the order the engine cache stores them.
	 */
	public FilterList(boolean valid, String url, String title, String homepage, long expires, String redirect,
			String checksum, long version, List<FilterRule> filterRules, List<ElementHidingRule> elementHidingRules,
			List<MatchRule> matchRules) {
		this(valid, url);
		this.title = title;
		this.homepage = homepage;
		this.expires = expires;
		this.redirect = redirect;
		this.checksum = checksum;
		this.version = version;
		this.filterRules.addAll(filterRules);
		this.elementHidingRules.addAll(elementHidingRules);
		this.matchRules.addAll(matchRules);
	}

	/**
	 * In the order EntryCodecs.DetailedCodec reads.
	 */
	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeBoolean(valid);
		out.writeUTF(url);
		out.writeUTF(title == null ? "" : title);
		out.writeUTF(homepage == null ? "" : homepage);
		out.writeLong(expires);
		out.writeUTF(redirect == null ? "" : redirect);
		out.writeUTF(checksum == null ? "" : checksum);
		out.writeLong(version);
		StreamWriter.writeList(out, filterRules);
		StreamWriter.writeList(out, elementHidingRules);
		StreamWriter.writeList(out, matchRules);
	}

	public boolean isFull() {
		return filterRules.size() >= MAX_RULES || elementHidingRules.size() >= MAX_RULES
				|| matchRules.size() >= MAX_RULES;
	}

	/**
	 * True when the list names a "! Redirect:" address that the real list must be fetched from.
	 */
	public boolean hasRedirect() {
		return redirect != null && !redirect.isEmpty();
	}
}
