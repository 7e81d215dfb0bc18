/*
 * Builds a two-step interstitial chain: an AdMob displayer on interstitialAdB, then a fill
 * displayer on interstitialAdA. Both are added to the displayers list inherited from
 * SequentialDisplayer, and both are given advanceListener.
 */
package app.ads;

import android.content.Context;

import ad.display.SequentialDisplayer;

import valnonix.apps.vd.application.MyApplication;

import admob.AdMobInterstitialDisplayer;
import util.StringUtils;

public class InterstitialAdLayout extends SequentialDisplayer {

    public InterstitialAdLayout(Context context, String componentName) {
        if (AdPlacements.interstitialAdB == null) {
            // The shared configs use the application context, while the displayers use the context
            // passed in.
            Context appContext = MyApplication.getInstance();
            AdPlacements.interstitialAdB = new AdPlacements.BrowserAdMobInterstitialB(appContext);
        }
        AdMobInterstitialDisplayer admobLayer1 = new AdMobInterstitialDisplayer(context, AdPlacements.interstitialAdB,
                StringUtils.concat(componentName, "_AdMobLayer1"), advanceListener);
        displayers.add(admobLayer1);
        if (AdPlacements.interstitialAdA == null) {
            Context appContext = MyApplication.getInstance();
            AdPlacements.interstitialAdA = new AdPlacements.BrowserAdMobInterstitialA(appContext);
        }
        AdMobInterstitialDisplayer admobFill = new AdMobInterstitialDisplayer(context, AdPlacements.interstitialAdA,
                StringUtils.concat(componentName, "_AdMobFill"), advanceListener);
        displayers.add(admobFill);
    }

}
