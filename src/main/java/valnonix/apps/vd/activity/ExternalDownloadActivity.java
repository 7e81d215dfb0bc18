package valnonix.apps.vd.activity;

import android.app.Activity;

/**
 * A screen that the PIN lock leaves alone (PinLockHelper excludes it).
 */
public class ExternalDownloadActivity extends Activity {
}
