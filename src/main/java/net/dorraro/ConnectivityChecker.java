/*
 * Reports whether Wi-Fi or mobile data is connected, using the system ConnectivityManager fetched
 * once in the constructor.
 */
package net.dorraro;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Checks network connectivity in an Android specific way.
 */
public class ConnectivityChecker {
    public ConnectivityManager connectivityManager;

    public ConnectivityChecker(Context context) {
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isOnline() {
        // Wi-Fi is checked first, and mobile data is queried only when Wi-Fi is not connected.
        return isWifiConnected() || isMobileConnected();
    }

    public boolean isMobileConnected() {
        try {
            // getNetworkInfo can return null for a network type the device lacks. The resulting
            // exception is caught and reported as not connected.
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isWifiConnected() {
        try {
            return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
