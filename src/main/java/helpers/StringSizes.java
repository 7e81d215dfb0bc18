package helpers;

final class StringSizes {

	private StringSizes() {
	}

	/** The capacity for a builder that holds the string and extra more characters. */
	static int capacity(String s, int extra) {
		return String.valueOf(s).length() + extra;
	}
}
