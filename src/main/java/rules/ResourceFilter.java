/*
 * Describes the request a rule's options are tested against: resource type bits, whitelist type
 * bits, whether it is third party, and whether generic filters are off. DomainState builds one
 * with all four whitelist bits set.
 */
package rules;

import java.util.Arrays;

import base.Objects2;

// @formatter:on

public class ResourceFilter {

	// @formatter:off
	
	public long resourceType = 0;
	public long whiteListType = 0;
	
	public boolean isThirdParty = false;
	public boolean disableGenericFilters	= false; // true = disabled
															
	// @formatter:on

	public ResourceFilter withResourceFlag() {
		// Sets bit 0x100 and keeps the other bits, returning this so calls can chain.
		resourceType |= 0x100L;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || ResourceFilter.class != o.getClass())
			return false;
		ResourceFilter aInfo = (ResourceFilter) o;
		return Objects2.equal(resourceType, aInfo.resourceType)
				&& Objects2.equal(whiteListType, aInfo.whiteListType)
				&& Objects2.equal(isThirdParty, aInfo.isThirdParty)
				&& Objects2.equal(disableGenericFilters, aInfo.disableGenericFilters);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal filters hash alike.
		return Arrays.hashCode(new Object[] { resourceType, whiteListType, isThirdParty, disableGenericFilters });
	}

	@Override
	public String toString() {
		// @formatter:off
		StringBuilder out = new StringBuilder();
		out.append("resourceType: ").append(resourceType);
		out.append(", whiteListType: ").append(whiteListType);
		out.append(", isThirdParty: ").append(isThirdParty);
		out.append(", disableGenericFilters: ").append(disableGenericFilters);
		return out.toString();
		// @formatter:on
	}

}
