/*
 * Builds the download list banner from two AdMob native displayers and one in-house displayer.
 * Each is backed by a static AdPlacements config that is created on first use and shared by later
 * instances.
 */
package app.ads;

import android.content.Context;
import android.view.ViewGroup;

import valnonix.apps.vd.application.MyApplication;

import admob.AdMobNativeBannerView;
import app.ads2.InHouseAdView;
import policy.CountPolicy;

public class DownloadNativeBannerLayout extends NativeBannerBase {

    /**
     * Displayers are added in order: downloadNativeAdB (the B config), downloadNativeAdA (the A
     * config), then in-house. Unlike the browser banner, no click listener is passed.
     */
    public DownloadNativeBannerLayout(ViewGroup adContainer) {
        if (AdPlacements.downloadNativeAdB == null) {
            // The config is kept in a static field beyond this container's lifetime, so it is
            // built with the application context.
            Context appContext = MyApplication.getInstance();
            AdPlacements.downloadNativeAdB = new AdPlacements.DownloadAdMobNativeB(appContext);
        }
        AdMobNativeBannerView admobNativeB = new AdMobNativeBannerView(adContainer, AdPlacements.downloadNativeAdB,
                "DownloadNativeBanner_AdMobLayer1", advanceListener);
        displayers.add(admobNativeB);
        if (AdPlacements.downloadNativeAdA == null) {
            Context appContext = MyApplication.getInstance();
            AdPlacements.downloadNativeAdA = new AdPlacements.DownloadAdMobNativeA(appContext);
        }
        AdMobNativeBannerView admobNativeA = new AdMobNativeBannerView(adContainer, AdPlacements.downloadNativeAdA,
                "DownloadNativeBanner_AdMob", advanceListener);
        displayers.add(admobNativeA);
        if (AdPlacements.downloadInHouseAd == null) {
            AdPlacements.downloadInHouseAd = new AdPlacements.DownloadListAds();
        }
        // The in-house view gets a CountPolicy constructed with 4 instead of a click listener or
        // advanceListener.
        InHouseAdView inHouseAd = new InHouseAdView(adContainer,
                AdPlacements.downloadInHouseAd, "DownloadNativeBanner_InHouse", new CountPolicy(4));
        displayers.add(inHouseAd);
    }

}
