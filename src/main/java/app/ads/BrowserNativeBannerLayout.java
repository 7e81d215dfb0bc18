/*
 * Builds the browser screen banner from three displayers: two AdMob native banners and an in-house
 * ad. They go into the displayers list inherited from SequentialBannerDisplayer through
 * NativeBannerBase.
 */
package app.ads;

import android.content.Context;
import android.view.ViewGroup;

import valnonix.apps.vd.application.MyApplication;

import filterlistui.FilterListUpdateClickListener;

import admob.AdMobNativeBannerView;
import app.ads2.InHouseAdView;

public class BrowserNativeBannerLayout extends NativeBannerBase {

    /**
     * Displayers are added in order: browserNativeAdA, browserNativeAdB, then in-house. All three
     * share one click listener built for adContainer.
     */
    public BrowserNativeBannerLayout(ViewGroup adContainer) {
        FilterListUpdateClickListener clickListener = new FilterListUpdateClickListener(adContainer);
        if (AdPlacements.browserNativeAdA == null) {
            // A static config outlives any one screen, so it is built with the application context
            // rather than the container's.
            Context appContext = MyApplication.getInstance();
            AdPlacements.browserNativeAdA = new AdPlacements.InterstitialAdMobA(appContext);
        }
        // Both AdMob displayers receive advanceListener, which is inherited from the superclass.
        // The in-house view receives only the click listener.
        AdMobNativeBannerView admobNativeA = new AdMobNativeBannerView(adContainer, AdPlacements.browserNativeAdA,
                "BrowserNativeBanner_AdMobLayer1", clickListener, advanceListener);
        displayers.add(admobNativeA);
        if (AdPlacements.browserNativeAdB == null) {
            Context appContext = MyApplication.getInstance();
            AdPlacements.browserNativeAdB = new AdPlacements.InterstitialAdMobB(appContext);
        }
        AdMobNativeBannerView admobNativeB = new AdMobNativeBannerView(adContainer, AdPlacements.browserNativeAdB,
                "BrowserNativeBanner_AdMob", clickListener, advanceListener);
        displayers.add(admobNativeB);
        // The in-house settings need no context, so they are created directly on first use.
        if (AdPlacements.browserInHouseAd == null) {
            AdPlacements.browserInHouseAd = new AdPlacements.BrowserInHouseAds();
        }
        InHouseAdView inHouseAd = new InHouseAdView(adContainer,
                AdPlacements.browserInHouseAd, "BrowserNativeBanner_InHouse", clickListener);
        displayers.add(inHouseAd);
    }

}
