package admob;

import android.view.ViewGroup;

import adapi.AdCallback;
import adapi.AdPresenter;
import adconfig.NativeAdConfig;
import adevents.AdFinishListener;

/**
 * Stand-in for an AdMob native banner (Google Mobile Ads SDK), which no served package holds. It
 * has no ad network: each request fails at once, so the banner's next layer takes its turn.
 */
public class AdMobNativeBannerView implements AdPresenter {
    public final AdFinishListener advanceListener;

    public AdMobNativeBannerView(ViewGroup container, NativeAdConfig config, String tag, AdFinishListener advanceListener) {
        this.advanceListener = advanceListener;
    }

    public AdMobNativeBannerView(ViewGroup container, NativeAdConfig config, String tag, AdCallback callback,
                                 AdFinishListener advanceListener) {
        this(container, config, tag, advanceListener);
    }

    @Override
    public void showNextAd() {
        advanceListener.onAdFinished();
    }

    @Override
    public void destroy() {
    }
}
