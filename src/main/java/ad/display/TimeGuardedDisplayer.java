package ad.display;

import android.content.Context;

import timing.IntervalGuard;

/**
 * Adds a time frame limitation to a wrapped displayer.<br>
 * For example: don't display two interstitials within certain time frame.
 *
 * @see ad.display.Displayer
 */
public class TimeGuardedDisplayer implements Displayer {
    public Displayer displayer;
    public IntervalGuard timeGuard;

    public TimeGuardedDisplayer(Context ctx, Displayer displayer) {
        this.displayer = displayer;
        this.timeGuard = new IntervalGuard(ctx, "PrefsTimeGuardedInterstitialDisplayer",
                "LAST_AD_SHOW_TIME_KEY", 300);
    }

    @Override
    public void show() {
        displayer.show();
    }

    @Override
    public boolean canShow() {
        boolean canShow = timeGuard.isIntervalElapsed() && displayer.canShow();
        if (canShow) {
            timeGuard.saveCurrentTime();
        }
        return canShow;
    }

    @Override
    public void destroy() {
        displayer.destroy();
    }
}
