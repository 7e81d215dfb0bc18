/*
 * Exercises the ad layer when AdMob serves nothing. Each native banner layout falls back to an
 * in-house ad whose click opens a store page. The interstitial's canShow depends on the app being
 * in the foreground, on an ad being ready and on the time since the last ad was shown.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.Function;

import ad.display.AppStateGuardedDisplayer;
import ad.display.Displayer;
import ad.display.TimeGuardedDisplayer;
import valnonix.apps.vd.R;
import valnonix.apps.vd.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannersFallBackToAnInHouseAdThatOpensItsStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        for (Function<ViewGroup, NativeBannerBase> banner : Arrays.<Function<ViewGroup, NativeBannerBase>>asList(
                FileNativeBannerLayout::new, DownloadNativeBannerLayout::new, BrowserNativeBannerLayout::new)) {
            // Uses a fresh container per layout, because the banner adds its view as child 0.
            FrameLayout container = new FrameLayout(app);
            banner.apply(container).load();
            // both AdMob layers failed at once: the in-house layer shows
            TextView headline = container.getChildAt(0).findViewById(R.id.adHeadline);
            assertTrue(headline.getText().toString().startsWith("Promoted app"));
            container.getChildAt(0).performClick();
            Intent store = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().startsWith("market://details?id=com.example.promoted."));
        }
    }

    @Test
    public void theInterstitialShowsOnlyInTheForegroundAndAfterItsInterval() {
        MyApplication app = MyApplication.getInstance();
        // Clearing the cached instance makes getInterstitial build a new displayer that reads the
        // current foreground flag.
        InterstitialAds.interstitialInstance = null;
        app.inForeground = false;
        assertFalse(InterstitialAds.getInterstitial().canShow());
        app.inForeground = true;
        // the AdMob stand-in never has an ad to show
        assertFalse(InterstitialAds.getInterstitial().canShow());

        Displayer ready = new Displayer() {
            public void show() {
            }

            public boolean canShow() {
                return true;
            }

            public void destroy() {
            }
        };
        // Wraps a displayer that is always ready in the time guard and then the foreground guard,
        // so canShow needs both guards to pass.
        Displayer guarded = new AppStateGuardedDisplayer(app, new TimeGuardedDisplayer(app, ready));
        // The second call right after fails, so a successful canShow starts the interval.
        assertTrue(guarded.canShow());
        // the next one waits for the 300 s interval
        assertFalse(guarded.canShow());
        // Backdating the stored last show time by 301 s, one second past the 300 s interval, lets
        // the next call pass.
        app.getSharedPreferences("PrefsTimeGuardedInterstitialDisplayer", 0).edit()
                .putLong("LAST_AD_SHOW_TIME_KEY", System.currentTimeMillis() - 301_000).apply();
        assertTrue(guarded.canShow());
        app.inForeground = false;
        assertFalse(guarded.canShow());
    }
}
