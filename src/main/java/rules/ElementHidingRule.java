package rules;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import serial.StreamWriter;
import serialization.Storable;

/**
 * A "##" rule hiding the elements a CSS selector picks, or with exception set a "#@#" rule that
 * cancels it.
 */
public class ElementHidingRule implements Storable {

	public final String selector;
	public final List<DomainRule> included;
	public final List<DomainRule> excluded;
	public final boolean exception;

	public ElementHidingRule(String selector, List<DomainRule> included, List<DomainRule> excluded, boolean exception) {
		this.selector = selector;
		this.included = included;
		this.excluded = excluded;
		this.exception = exception;
	}

	/**
	 * In the order EntryCodecs.GroupCodec reads.
	 */
	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(selector);
		StreamWriter.writeList(out, included);
		StreamWriter.writeList(out, excluded);
		out.writeBoolean(exception);
	}

	public boolean isGeneric() {
		return included.isEmpty();
	}

	public boolean appliesTo(String host) {
		return (included.isEmpty() || DomainRule.fitsAny(host, included)) && !DomainRule.fitsAny(host, excluded);
	}
}
