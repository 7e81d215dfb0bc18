package rules;

import java.io.DataOutputStream;
import java.io.IOException;

import serialization.Storable;

/**
 * One literal piece of a rule between its '*' wildcards. A '^' in it matches a separator.
 */
public class SearchPattern implements Storable {

	public final String text;
	public final boolean wildcard;

	public SearchPattern(String text) {
		this.text = text;
		wildcard = text.indexOf('^') != -1;
	}

	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(text);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SearchPattern && text.equals(((SearchPattern) o).text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
