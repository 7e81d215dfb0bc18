/*
 * Builds the sign-in client builder once, when the class is first initialized, and publishes it as
 * the static API constant.
 */
package app.auth.signin;

import api.ServiceApi;

import com.google.android.gms.common.api.Scope;

import signinclient.SignInApiClient;

public final class SignInApiConstants
{
	public static final ServiceApi.ClientBuilder<SignInApiClient, DefaultSignInOptions> API;
	
	static {
		API = new SignInClientBuilder();
		new Scope(1, "profile");
		new Scope(1, "email");
	}
}
