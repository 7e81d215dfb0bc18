/*
 * Starts an Intent for a result and passes the result code and data to a callback.
 */
package app.intent;

import android.content.Intent;

public
interface ActivityResultLauncher {
    public
    interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }

    void launch(Intent intent, int requestCode, ResultCallback callback);
}
