/*
 * Keeps one domain, writes it with writeUTF and matches hosts through Util.endsWithDomain.
 * Equality and hashing follow the domain string, so two rules for the same domain count as equal.
 */
package rules;

import java.io.DataOutputStream;
import java.io.IOException;

import helpers.Util;
import serialization.Storable;

/**
 * A domain of a rule's domain list; it also covers the domain's subdomains.
 */
public class DomainRule implements Storable {

	public final String domain;

	public DomainRule(String domain) {
		this.domain = domain;
	}

	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeUTF(domain);
	}

	public boolean fits(String host) {
		// A null host fits no rule.
		return host != null && Util.endsWithDomain(host, domain);
	}

	/**
	 * True as soon as one rule fits; an empty list gives false.
	 */
	public static boolean fitsAny(String host, java.util.List<DomainRule> rules) {
		for (DomainRule rule : rules) {
			if (rule.fits(host)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DomainRule && domain.equals(((DomainRule) o).domain);
	}

	@Override
	public int hashCode() {
		return domain.hashCode();
	}

	@Override
	public String toString() {
		return domain;
	}
}
