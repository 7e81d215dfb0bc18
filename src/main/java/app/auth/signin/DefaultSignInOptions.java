/*
 * Sign-in options with no settable fields, offered as one shared DEFAULT instance. hashCode is
 * built from a fixed array, so every instance returns the same hash code.
 */
package app.auth.signin;

import androidx.annotation.NonNull;

import api.ServiceApi;

import base.Objects2;

import java.util.Arrays;

public final class DefaultSignInOptions implements ServiceApi.Options
{
	@Override
	public final boolean equals(final Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof DefaultSignInOptions)) {
			return false;
		}
		return Objects2.equal(null, null) && Objects2.equal(null, null) && Objects2.equal(null, null) && Objects2.equal(null, null) && Objects2.equal(null, null);
	}
	
	@Override
	public final int hashCode() {
		// The array never changes, so the hash is a constant for all instances and stays
		// consistent with an equals that reads no fields.
		return Arrays.hashCode(new Object[] { false, false, null, false, false, null, null, null, null });
	}
	
	@NonNull
	public static final DefaultSignInOptions DEFAULT = new DefaultSignInOptions();

}
