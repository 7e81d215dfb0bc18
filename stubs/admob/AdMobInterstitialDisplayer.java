package admob;

import android.content.Context;

import ad.display.Displayer;
import adconfig.InterstitialAdConfig;
import adevents.AdFinishListener;

/**
 * Stand-in for an AdMob interstitial (Google Mobile Ads SDK), which no served package holds. It
 * has no ad network: it never has an ad to show, and a show fails at once.
 */
public class AdMobInterstitialDisplayer implements Displayer {
    public final AdFinishListener advanceListener;

    public AdMobInterstitialDisplayer(Context context, InterstitialAdConfig config, String tag,
                                      AdFinishListener advanceListener) {
        this.advanceListener = advanceListener;
    }

    @Override
    public void show() {
        advanceListener.onAdFinished();
    }

    @Override
    public boolean canShow() {
        return false;
    }

    @Override
    public void destroy() {
    }
}
