package app.ads;

/**
 * Stand-in for the binder of an AdMob native ad with media (Google Mobile Ads SDK). With no ad
 * network there is never an ad to bind.
 */
public class MediaNativeAdBinder extends NativeAdBinder {
}
