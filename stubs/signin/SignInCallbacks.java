package signin;

/**
 * Stand-in for Google Play services, which no served package holds in this form: the sign-in callbacks.
 */
public interface SignInCallbacks {
}
