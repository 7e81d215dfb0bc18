package apiclient;

import android.os.Handler;
import android.os.Looper;

import signin.SignInCallbacks;

/**
 * Stand-in for Google Play services, which no served package holds in this form: the sign-in client's callbacks and the handler they run on.
 */
public abstract class SignInClientCallbacks implements SignInCallbacks {
    public Handler handler = new Handler(Looper.getMainLooper());
}
