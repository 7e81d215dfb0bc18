/*
 * matches tests one request against the type bits, the third-party setting and the page's domain
 * lists. writeTo and read handle the same six fields in the same order, so a change to one must be
 * made in the other. Domain lists that are empty share RuleConstants.EMPTY, both in a new object
 * and after read.
 */
package rules;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import base.Objects2;
import serial.StreamWriter;
import serialization.Storable;

/**
 * The options after a rule's '$': resource types, option flags, page domains and third-party.
 */
public class FilterOptions implements Storable {

	// @formatter:off
	public long includedTypes = 0;
	public long excludedTypes = 0;
	public long optionFlags = 0;
	public List<DomainRule> includedDomains = RuleConstants.EMPTY;
	public List<DomainRule> excludedDomains = RuleConstants.EMPTY;
	public Boolean thirdParty = null; // null = any
	// @formatter:on

	/**
	 * Whether the rule applies to a request of this kind made from a page on host.
	 */
	public boolean matches(ResourceFilter filter, String host) {
		// With no types and no flags, every type fits. Otherwise a bit must be shared: with
		// includedTypes 0b0100 and optionFlags 0, a request of resourceType 0b0010 gives 0 and
		// fails, while 0b0110 passes.
		boolean typeFits = (includedTypes == 0 && optionFlags == 0)
				|| (filter.resourceType & includedTypes) != 0
				|| (filter.whiteListType & optionFlags) != 0;
		// An excluded type rejects the request even when it also fits an included type.
		if (!typeFits || (filter.resourceType & excludedTypes) != 0) {
			return false;
		}
		// A null setting accepts both first- and third-party requests.
		if (thirdParty != null && thirdParty != filter.isThirdParty) {
			return false;
		}
		// With included domains, the host must fit one of them. Excluded domains are checked last,
		// so a host that fits both lists is rejected.
		if (!includedDomains.isEmpty() && !DomainRule.fitsAny(host, includedDomains)) {
			return false;
		}
		return !DomainRule.fitsAny(host, excludedDomains);
	}

	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeLong(includedTypes);
		out.writeLong(excludedTypes);
		out.writeLong(optionFlags);
		StreamWriter.writeList(out, includedDomains);
		StreamWriter.writeList(out, excludedDomains);
		// Stored as one byte: -1 for any, 1 for true, 0 for false.
		out.writeByte(thirdParty == null ? -1 : thirdParty ? 1 : 0);
	}

	/**
	 * Reads what writeTo wrote, in the same order.
	 */
	public static FilterOptions read(DataInputStream in) throws IOException {
		FilterOptions options = new FilterOptions();
		options.includedTypes = in.readLong();
		options.excludedTypes = in.readLong();
		options.optionFlags = in.readLong();
		options.includedDomains = readDomains(in);
		options.excludedDomains = readDomains(in);
		byte thirdParty = in.readByte();
		// Any negative byte reads back as null, and any other byte but 1 reads as false.
		options.thirdParty = thirdParty < 0 ? null : thirdParty == 1;
		return options;
	}

	private static List<DomainRule> readDomains(DataInputStream in) throws IOException {
		int size = in.readInt();
		// A zero count returns the shared EMPTY list rather than a new one, matching the default
		// of a fresh object.
		if (size == 0) {
			return RuleConstants.EMPTY;
		}
		List<DomainRule> domains = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			domains.add(new DomainRule(in.readUTF()));
		}
		return domains;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || FilterOptions.class != o.getClass())
			return false;
		FilterOptions aInfo = (FilterOptions) o;
		return includedTypes == aInfo.includedTypes
				&& excludedTypes == aInfo.excludedTypes
				&& optionFlags == aInfo.optionFlags
				&& Objects2.equal(includedDomains, aInfo.includedDomains)
				&& Objects2.equal(excludedDomains, aInfo.excludedDomains)
				&& Objects2.equal(thirdParty, aInfo.thirdParty);
	}

	@Override
	public int hashCode() {
		// Covers the same six fields as equals; the longs are boxed into the array.
		return Arrays.hashCode(new Object[] { includedTypes, excludedTypes, optionFlags, includedDomains, excludedDomains, thirdParty });
	}
}
