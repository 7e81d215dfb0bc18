/*
 * Holds the app-wide interstitial displayer and a long preference.
 */
package app.ads;

import ad.display.AppStateGuardedDisplayer;
import ad.display.Displayer;
import ad.display.TimeGuardedDisplayer;

import valnonix.apps.vd.application.MyApplication;

import storage.LongPreference;

public class InterstitialAds {

    /**
     * Created at class initialization, so MyApplication.getInstance() must already return the
     * application when this class is first touched. The stored value defaults to 5.
     */
    public static LongPreference interstitialPrefs = new LongPreference(
            MyApplication.getInstance(), "PrefsInterstitialSingleton",
            "FIRST_AD_SHOW_ON_PAGE_LOAD_DELAY_KEY", 5L);
    public static Displayer interstitialInstance;

    public static Displayer getInterstitial() {
        // Built once and cached. The InterstitialAdLayout named Interstitial is wrapped in a
        // TimeGuardedDisplayer, which is wrapped in an AppStateGuardedDisplayer, and callers
        // receive the outer wrapper.
        if (interstitialInstance == null) {
            interstitialInstance = new AppStateGuardedDisplayer(
                    MyApplication.getInstance(),
                    new TimeGuardedDisplayer(MyApplication.getInstance(),
                            new InterstitialAdLayout(MyApplication.getInstance(), "Interstitial")));
        }
        return interstitialInstance;
    }

}
