package app.auth.signin;

import api.ServiceApi;
import signinclient.SignInApiClient;

/**
 * Stand-in for Google Play services, which no served package holds in this form: the builder of the sign-in client.
 */
public class SignInClientBuilder extends ServiceApi.ClientBuilder<SignInApiClient, DefaultSignInOptions> {
}
