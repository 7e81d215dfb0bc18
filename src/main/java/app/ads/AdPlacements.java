/*
 * Central registry of ad configurations for the download list, file list and browser screens, plus
 * interstitials. The static config fields start null and are filled lazily by the banner layout
 * classes and InterstitialAdLayout, so every layout built later shares one config object per slot.
 * The nested AdSettings subclasses list in-house promo layouts, and each entry pairs a layout
 * resource with a binder constant and a click handler. The AdMob native bases fix the layout and
 * display options for each screen, and their subclasses add only an ad unit ID. Every AdMob config
 * answers isEnabled from AppPreferences.isAdsEnabled().
 */
package app.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import adconfig.AdSettings;
import adconfig.InterstitialAdConfig;
import adconfig.NativeAdConfig;
import bigpromo.BigPromoBinder;
import androidx.appcompat.content.res.AppCompatResources;
import firstpromo.FirstPromoBinder;
import morepromos.SecondPromoBinder;
import morepromos.ThirdPromoBinder;
import settings.AppPreferences;

import java.util.Arrays;
import java.util.List;

import valnonix.apps.vd.R;

public class AdPlacements {

    /**
     * Each field stays null until a banner layout constructor first runs. The layouts check for
     * null before creating a config, so later layouts reuse the existing object.
     */
    public static NativeAdConfig downloadNativeAdB, downloadNativeAdA;
    public static AdSettings downloadInHouseAd;
    public static NativeAdConfig fileNativeAdB, fileNativeAdA;
    public static AdSettings fileInHouseAd;
    public static NativeAdConfig browserNativeAdA, browserNativeAdB;
    public static AdSettings browserInHouseAd;
    /**
     * Set by InterstitialAdLayout: interstitialAdB backs the first displayer and interstitialAdA
     * backs the fill displayer.
     */
    public static InterstitialAdConfig interstitialAdB, interstitialAdA;

    /**
     * Final binder singletons, assigned at class initialization. A, B and C feed the list in-house
     * ads, and bigBannerPlacement feeds the browser in-house ad.
     */
    public static final AdSettings.ContentBinder listPlacementA = FirstPromoBinder.INSTANCE;
    public static final AdSettings.ContentBinder listPlacementB = SecondPromoBinder.INSTANCE;
    public static final AdSettings.ContentBinder listPlacementC = ThirdPromoBinder.INSTANCE;
    public static final AdSettings.ContentBinder bigBannerPlacement = BigPromoBinder.INSTANCE;

    /**
     * Fills an in-house ad view from resource IDs: iconId is a drawable resource, and headlineId
     * and bodyId are string resources. The view must contain adIcon, adHeadline and adBody. If one
     * is missing, findViewById returns null and the call throws NullPointerException.
     */
    public static void bindInHouseAd(View adView, int iconId, int headlineId, int bodyId) {
        ((ImageView)adView.findViewById(R.id.adIcon)).setImageDrawable(
                AppCompatResources.getDrawable(adView.getContext(), iconId));
        ((TextView)adView.findViewById(R.id.adHeadline)).setText(headlineId);
        ((TextView)adView.findViewById(R.id.adBody)).setText(bodyId);
    }

    /**
     * In-house fallback for the download list. The three entries share one banner layout and
     * differ only in binder and click handler.
     */
    public static class DownloadListAds extends AdSettings {

        public DownloadListAds() {}

        @Override
        public List<AdSettings.InHouseAdLayout> getLayouts() {
            // Arrays.asList builds a new fixed-size list on each call, so add or remove on the
            // result throws UnsupportedOperationException.
            return Arrays.asList(
                    new AdSettings.InHouseAdLayout(
                            R.layout.download_vc_list_item_ad_in_house_banner,
                            listPlacementA, AdClickHandlerA.INSTANCE),
                    new AdSettings.InHouseAdLayout(
                            R.layout.download_vc_list_item_ad_in_house_banner,
                            listPlacementB, AdClickHandlerB.INSTANCE),
                    new AdSettings.InHouseAdLayout(
                            R.layout.download_vc_list_item_ad_in_house_banner,
                            listPlacementC, AdClickHandlerC.INSTANCE)
            );
        }
    }

    /**
     * Same three binder and handler pairs as DownloadListAds, but with the file list banner
     * layout.
     */
    public static class FileListAds extends AdSettings {

        public FileListAds() {}

        @Override
        public List<InHouseAdLayout> getLayouts() {
            return Arrays.asList(
                    new InHouseAdLayout(R.layout.file_vc_list_item_ad_in_house_banner,
                            listPlacementA, AdClickHandlerA.INSTANCE),
                    new InHouseAdLayout(R.layout.file_vc_list_item_ad_in_house_banner,
                            listPlacementB, AdClickHandlerB.INSTANCE),
                    new InHouseAdLayout(R.layout.file_vc_list_item_ad_in_house_banner,
                            listPlacementC, AdClickHandlerC.INSTANCE)
            );
        }
    }

    /**
     * Shared settings for the download list native banners: no media, icon shown, and the download
     * list layout. The subclasses below add only getAdUnitId.
     */
    public static abstract class DownloadAdMobNativeBase extends NativeAdConfig {
        public DownloadAdMobNativeBase(Context context) {
            super(context);
        }

        @Override
        public boolean isEnabled() {
            // AppPreferences is called each time rather than stored, so the result follows the
            // setting at call time.
            return AppPreferences.isAdsEnabled();
        }

        @Override
        public int getLayoutId() {
            return R.layout.download_vc_list_item_ad_admob_native_banner;
        }

        @Override
        public boolean isMediaShown() {
            return false;
        }

        @Override
        public int getAdChoicesPlacement() {
            return 2;
        }

        @Override
        public boolean isIconShown() {
            return true;
        }

        @Override
        public int getMediaAspectRatio() {
            return 2;
        }
    }

    /**
     * Identical to DownloadAdMobNativeBase except for getLayoutId, which returns the file list
     * native banner layout.
     */
    public static abstract class FileAdMobNativeBase extends NativeAdConfig {
        public FileAdMobNativeBase(Context context) {
            super(context);
        }

        @Override
        public boolean isEnabled() {
            return AppPreferences.isAdsEnabled();
        }

        @Override
        public int getLayoutId() {
            return R.layout.file_vc_list_item_ad_admob_native_banner;
        }

        @Override
        public boolean isMediaShown() {
            return false;
        }

        @Override
        public int getAdChoicesPlacement() {
            return 2;
        }

        @Override
        public boolean isIconShown() {
            return true;
        }

        @Override
        public int getMediaAspectRatio() {
            return 2;
        }
    }

    /**
     * Stored in downloadNativeAdA. DownloadNativeBannerLayout adds it second, after the B config.
     */
    public static class DownloadAdMobNativeA extends DownloadAdMobNativeBase {
        public DownloadAdMobNativeA(Context context) {
            super(context);
        }

        @Override
        public String getAdUnitId() {
            return "ca-app-pub-0000000000000000/0000000001";
        }
    }

    public static class DownloadAdMobNativeB extends DownloadAdMobNativeBase {
        public DownloadAdMobNativeB(Context context) {
            super(context);
        }

        @Override
        public String getAdUnitId() {
            return "ca-app-pub-0000000000000000/0000000002";
        }
    }

    /**
     * Stored in fileNativeAdA. FileNativeBannerLayout also adds it after the B config.
     */
    public static class FileAdMobNativeA extends FileAdMobNativeBase {
        public FileAdMobNativeA(Context context) {
            super(context);
        }

        @Override
        public String getAdUnitId() {
            return "ca-app-pub-0000000000000000/0000000001";
        }
    }

    public static class FileAdMobNativeB extends FileAdMobNativeBase {
        public FileAdMobNativeB(Context context) {
            super(context);
        }

        @Override
        public String getAdUnitId() {
            return "ca-app-pub-0000000000000000/0000000002";
        }
    }

    /**
     * Browser big banner settings, unlike the list bases: media shown, icon hidden, a different
     * media aspect ratio value, and CENTER_CROP image scaling. createBinder returns a
     * MediaNativeAdBinder. Subclasses add only an ad unit ID.
     */
    public static abstract class BrowserAdMobNativeBase extends NativeAdConfig {
        public BrowserAdMobNativeBase(Context context) {
            super(context);
        }

        @Override
        public boolean isEnabled() {
            return AppPreferences.isAdsEnabled();
        }

        @Override
        public int getLayoutId() {
            return R.layout.browser_vc_ad_admob_native_big_banner;
        }

        @Override
        public boolean isMediaShown() {
            return true;
        }

        @Override
        public int getAdChoicesPlacement() {
            return 2;
        }

        @Override
        public NativeAdBinder createBinder() {
            // Returns a new binder object on each call rather than a shared one.
            return new MediaNativeAdBinder();
        }

        @Override
        public boolean isIconShown() {
            return false;
        }

        @Override
        public int getMediaAspectRatio() {
            return 1;
        }

        @Override
        public ImageView.ScaleType getImageScaleType() {
            return ImageView.ScaleType.CENTER_CROP;
        }
    }

    /**
     * Despite its name, this is a native config on BrowserAdMobNativeBase. It is used as
     * browserNativeAdB.
     */
    public static class InterstitialAdMobB extends BrowserAdMobNativeBase {
        public InterstitialAdMobB(Context context) {
            super(context);
        }

        @Override
        public String getAdUnitId() {
            // Ad unit for browserNativeAdB, the second AdMob displayer in
            // BrowserNativeBannerLayout.
            return "ca-app-pub-0000000000000000/0000000003";
        }
    }

    /**
     * Browser in-house fallback with a single entry: the big banner layout with
     * bigBannerPlacement, opening APP_C on click through AdClickHandlerC.
     */
    public static class BrowserInHouseAds extends AdSettings {

        public BrowserInHouseAds() {}

        @Override
        public List<InHouseAdLayout> getLayouts() {
            return Arrays.asList(
                    new InHouseAdLayout(R.layout.browser_vc_ad_in_house_big_banner,
                            bigBannerPlacement, AdClickHandlerC.INSTANCE)
            );
        }
    }

    /**
     * Despite its name, this is a native config. It is used as browserNativeAdA.
     */
    public static class InterstitialAdMobA extends BrowserAdMobNativeBase {
        public InterstitialAdMobA(Context context) {
            super(context);
        }

        @Override
        public String getAdUnitId() {
            // Ad unit for browserNativeAdA, the first AdMob displayer in
            // BrowserNativeBannerLayout.
            return "ca-app-pub-0000000000000000/0000000004";
        }
    }

    /**
     * This is an interstitial config, used as interstitialAdA, the fill layer.
     */
    public static class BrowserAdMobInterstitialA extends InterstitialAdConfig {
        public BrowserAdMobInterstitialA(Context context) {
            super(context);
        }

        @Override
        public boolean isEnabled() {
            return AppPreferences.isAdsEnabled();
        }

        @Override
        public String getAdUnitId() {
            return "ca-app-pub-0000000000000000/0000000005";
        }
    }

    /**
     * This is an interstitial config, used as interstitialAdB, the first layer.
     */
    public static class BrowserAdMobInterstitialB extends InterstitialAdConfig {
        public BrowserAdMobInterstitialB(Context context) {
            super(context);
        }

        @Override
        public boolean isEnabled() {
            return AppPreferences.isAdsEnabled();
        }

        @Override
        public String getAdUnitId() {
            return "ca-app-pub-0000000000000000/0000000006";
        }
    }

}
