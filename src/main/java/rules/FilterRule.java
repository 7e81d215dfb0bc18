package rules;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import serial.StreamWriter;
import serialization.Storable;

/**
 * A blocking rule, or with exception set an "@@" rule that lets a request through.
 */
public class FilterRule implements Storable {

	// @formatter:off
	public final List<SearchPattern> patterns;	// null: options-only or regex rule
	public final Pattern regex;
	public final FingerPrint fingerPrint;
	public final AnchorType anchor;
	public final FilterOptions options;
	public final boolean exception;
	// @formatter:on

	public FilterRule(List<SearchPattern> patterns, Pattern regex, FingerPrint fingerPrint, AnchorType anchor, FilterOptions options, boolean exception) {
		this.patterns = patterns;
		this.regex = regex;
		this.fingerPrint = fingerPrint;
		this.anchor = anchor;
		this.options = options;
		this.exception = exception;
	}

	/**
	 * In the order EntryCodecs.OptionalItemCodec reads: each nullable part behind a presence flag.
	 */
	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeBoolean(patterns != null);
		if (patterns != null) {
			StreamWriter.writeList(out, patterns);
		}
		out.writeBoolean(regex != null);
		if (regex != null) {
			out.writeUTF(regex.pattern());
			out.writeInt(regex.flags());
		}
		out.writeBoolean(fingerPrint != null);
		if (fingerPrint != null) {
			out.writeLong(fingerPrint.bits);
		}
		out.writeBoolean(anchor != null);
		if (anchor != null) {
			out.writeUTF(anchor.name());
		}
		options.writeTo(out);
		out.writeBoolean(exception);
	}

	/**
	 * A rule without page domains applies everywhere; $genericblock turns these off.
	 */
	public boolean isGeneric() {
		return options.includedDomains.isEmpty();
	}

	public boolean matches(String url, long urlBits, ResourceFilter filter, String pageHost) {
		if (fingerPrint != null && (urlBits & fingerPrint.bits) != fingerPrint.bits) {
			return false;
		}
		if (!options.matches(filter, pageHost)) {
			return false;
		}
		if (regex != null) {
			return regex.matcher(url).find();
		}
		return patterns == null || PatternMatcher.matches(patterns, anchor, url);
	}
}
