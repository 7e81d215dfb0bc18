/*
 * Builds the file list banner from the shared file configs in AdPlacements, creating each one on
 * first use. The structure matches DownloadNativeBannerLayout and differs only in configs, layouts
 * and displayer names.
 */
package app.ads;

import android.content.Context;
import android.view.ViewGroup;

import valnonix.apps.vd.application.MyApplication;

import admob.AdMobNativeBannerView;
import app.ads2.InHouseAdView;
import policy.CountPolicy;

public class FileNativeBannerLayout extends NativeBannerBase {

    /**
     * Displayers are added in order: fileNativeAdB (the B config), fileNativeAdA (the A config),
     * then in-house. No click listener is passed.
     */
    public FileNativeBannerLayout(ViewGroup adContainer) {
        if (AdPlacements.fileNativeAdB == null) {
            Context appContext = MyApplication.getInstance();
            AdPlacements.fileNativeAdB = new AdPlacements.FileAdMobNativeB(appContext);
        }
        // Each displayer name carries the FileNativeBanner prefix, which tells these three
        // displayers apart from the download and browser ones.
        AdMobNativeBannerView admobNativeB = new AdMobNativeBannerView(adContainer, AdPlacements.fileNativeAdB,
                "FileNativeBanner_AdMobLayer1", advanceListener);
        displayers.add(admobNativeB);
        if (AdPlacements.fileNativeAdA == null) {
            Context appContext = MyApplication.getInstance();
            AdPlacements.fileNativeAdA = new AdPlacements.FileAdMobNativeA(appContext);
        }
        AdMobNativeBannerView admobNativeA = new AdMobNativeBannerView(adContainer, AdPlacements.fileNativeAdA,
                "FileNativeBanner_AdMob", advanceListener);
        displayers.add(admobNativeA);
        if (AdPlacements.fileInHouseAd == null) {
            AdPlacements.fileInHouseAd = new AdPlacements.FileListAds();
        }
        // As in the download banner, the in-house view receives a CountPolicy built with 4 and no
        // advanceListener.
        InHouseAdView inHouseAd = new InHouseAdView(adContainer,
                AdPlacements.fileInHouseAd, "FileNativeBanner_InHouse", new CountPolicy(4));
        displayers.add(inHouseAd);
    }

}
