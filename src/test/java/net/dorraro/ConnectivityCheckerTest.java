/*
 * Checks that ConnectivityChecker reports online, Wi-Fi and mobile state from the
 * ConnectivityManager it holds. Network entries are set on that manager's Robolectric shadow, and
 * each step compares all three answers as one string.
 */
package net.dorraro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityCheckerTest {
    /**
     * Builds a NetworkInfo whose detailed state and connected flag follow connected; availability
     * is always true.
     */
    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    // online, wifi, mobile for each state
    private static String state(ConnectivityChecker checker) {
        return checker.isOnline() + " " + checker.isWifiConnected() + " " + checker.isMobileConnected();
    }

    @Test
    public void tellsOnlineWifiAndMobileApart() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityChecker checker = new ConnectivityChecker(context);
        ConnectivityManager cm = checker.connectivityManager;

        // Wi-Fi up and mobile down: online and Wi-Fi only.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, false));
        assertEquals("true true false", state(checker));

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals("true false true", state(checker));

        // A missing network counts as not connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals("false false false", state(checker));
    }
}
