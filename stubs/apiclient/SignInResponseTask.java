package apiclient;

import signin.SignInResponse;

/**
 * Stand-in for Google Play services, which no served package holds in this form: the task that hands a sign-in response to the client; with no sign-in service there is nothing to hand on.
 */
public class SignInResponseTask implements Runnable {
    public SignInResponseTask(SignInClientCallbacks client, SignInResponse response) {
    }

    @Override
    public void run() {
    }
}
