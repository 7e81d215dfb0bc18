package rules;

import java.util.List;

/**
 * 64-bit signature of the characters a text holds. A URL can only match a rule when it holds every
 * character of the rule's pieces, so (urlBits & ruleBits) == ruleBits is a cheap first test.
 */
public class FingerPrint {

	public final long bits;

	public FingerPrint(long bits) {
		this.bits = bits;
	}

	public FingerPrint(List<SearchPattern> patterns) {
		long b = 0;
		for (SearchPattern pattern : patterns) {
			b |= bitsOf(pattern.text);
		}
		bits = b;
	}

	public FingerPrint(String url) {
		this(bitsOf(url));
	}

	public static long bitsOf(String text) {
		long b = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// '^' stands for any separator, so it requires no particular character
			if (c != '^') {
				b |= 1L << (c & 63);
			}
		}
		return b;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FingerPrint && bits == ((FingerPrint) o).bits;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(bits);
	}

	@Override
	public String toString() {
		return Long.toHexString(bits);
	}
}
