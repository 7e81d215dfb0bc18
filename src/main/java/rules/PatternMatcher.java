package rules;

import java.util.List;

import util.Utils;

/**
 * Matches a rule's pieces, in order, against a URL under the rule's anchor.
 */
public class PatternMatcher {

	public static boolean matches(List<SearchPattern> pieces, AnchorType anchor, String url) {
		if (pieces == null || pieces.isEmpty()) {
			return true;
		}
		SearchPattern first = pieces.get(0);
		if (anchor == AnchorType.LeftAnchored || anchor == AnchorType.LeftRightAnchored) {
			return matchesAt(url, first, 0) && matchesRest(pieces, anchor, url, first.text.length(), 1);
		}
		if (anchor == AnchorType.DomainAnchored || anchor == AnchorType.DomainRightAnchored) {
			// the first piece starts the host or one of its labels
			int hostStart = url.indexOf("://");
			hostStart = hostStart == -1 ? 0 : hostStart + 3;
			int hostEnd = hostStart;
			while (hostEnd < url.length() && "/?#:".indexOf(url.charAt(hostEnd)) == -1) {
				hostEnd++;
			}
			for (int i = hostStart; i < hostEnd; i++) {
				if ((i == hostStart || url.charAt(i - 1) == '.') && matchesAt(url, first, i)
						&& matchesRest(pieces, anchor, url, i + first.text.length(), 1)) {
					return true;
				}
			}
			return false;
		}
		return matchesRest(pieces, anchor, url, 0, 0);
	}

	/**
	 * The pieces from firstIndex on, each found left-most after the one before; a right anchor makes
	 * the last one end the URL.
	 */
	private static boolean matchesRest(List<SearchPattern> pieces, AnchorType anchor, String url, int from, int firstIndex) {
		boolean right = anchor == AnchorType.RightAnchored || anchor == AnchorType.LeftRightAnchored
				|| anchor == AnchorType.DomainRightAnchored;
		int last = pieces.size() - 1;
		for (int i = firstIndex; i <= last; i++) {
			SearchPattern piece = pieces.get(i);
			if (right && i == last) {
				int start = url.length() - piece.text.length();
				return start >= from && matchesAt(url, piece, start);
			}
			int start = find(url, piece, from);
			if (start == -1) {
				return false;
			}
			from = start + piece.text.length();
		}
		return !right || from >= url.length();
	}

	private static boolean matchesAt(String url, SearchPattern piece, int at) {
		if (Utils.indexOfMatch(url, piece, at) == at) {
			return true;
		}
		// a trailing '^' also matches the end of the URL
		String text = piece.text;
		return text.endsWith("^") && at + text.length() - 1 == url.length()
				&& (text.length() == 1 || Utils.indexOfMatch(url, new SearchPattern(text.substring(0, text.length() - 1)), at) == at);
	}

	private static int find(String url, SearchPattern piece, int from) {
		int start = Utils.indexOfMatch(url, piece, from);
		if (start == -1 && piece.text.endsWith("^")) {
			int end = url.length() - piece.text.length() + 1;
			if (end >= from && matchesAt(url, piece, end)) {
				return end;
			}
		}
		return start;
	}
}
