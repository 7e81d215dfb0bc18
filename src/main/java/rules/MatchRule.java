/*
 * Holds one filter rule: the patterns to match, a fingerprint of those patterns, where the match
 * is anchored, and the options it carries. DomainState checks the options and fingerprint before
 * running the patterns against a URL. writeTo stores the rule as a fixed sequence of fields.
 */
package rules;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import serialization.Storable;
import serial.StreamWriter;

import base.Objects2;

// @formatter:on

public class MatchRule implements Storable {

	// @formatter:off
	public List<SearchPattern> matchData;
	public FingerPrint matchFingerPrint;
	public AnchorType matchAnchor;
	public FilterOptions options;
	// @formatter:on

	public MatchRule(List<SearchPattern> data, AnchorType anchor, FilterOptions options) {
		// Derives the fingerprint from the patterns; the other constructor takes a precomputed
		// one.
		this(data, new FingerPrint(data), anchor, options);
	}

	public MatchRule(List<SearchPattern> data, FingerPrint fingerPrint, AnchorType anchor, FilterOptions options) {
		this.matchData = data;
		matchFingerPrint = fingerPrint;
		this.matchAnchor = anchor;
		this.options = options;
	}

	@Override
    public void writeTo(DataOutputStream out) throws IOException {
        // Field order is the list, the fingerprint bits as a long, the anchor name as modified
        // UTF-8, then the options; whatever reads this back must follow the same order.
        StreamWriter.writeList(out, matchData);

		out.writeLong(matchFingerPrint.bits);
		out.writeUTF(matchAnchor.name());
        options.writeTo(out);
    }

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || MatchRule.class != o.getClass())
			return false;
		MatchRule aInfo = (MatchRule) o;
		return Objects2.equal(matchData, aInfo.matchData)
				&& Objects2.equal(matchFingerPrint, aInfo.matchFingerPrint)
				&& Objects2.equal(matchAnchor, aInfo.matchAnchor)
				&& Objects2.equal(options, aInfo.options);
	}

	@Override
	public int hashCode() {
		// Only the fingerprint is hashed. equals also compares it, so equal rules hash alike as
		// long as FingerPrint's own equals and hashCode agree.
		return Arrays.hashCode(new Object[] { matchFingerPrint });
	}

	@Override
	public String toString() {
		// @formatter:off
		StringBuilder out = new StringBuilder();
		out.append("matchData: ").append(matchData);
		out.append(", matchAnchor: ").append(matchAnchor);
		out.append(", matchFingerPrint: ").append(matchFingerPrint);
		out.append(", options: ").append(options);
		return out.toString();
		// @formatter:on
	}

}
