package signinclient;

import app.auth.signin.SignInApiOptions;

/**
 * Stand-in for Google Play services, which no served package holds in this form: the sign-in client.
 */
public class SignInApiClient implements SignInApiOptions {
}
