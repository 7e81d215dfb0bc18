package adconfig;

import android.content.Context;

/**
 * The settings of one interstitial ad unit.
 */
public abstract class InterstitialAdConfig {

    public final Context context;

    public InterstitialAdConfig(Context context) {
        this.context = context;
    }

    public abstract boolean isEnabled();

    public abstract String getAdUnitId();
}
