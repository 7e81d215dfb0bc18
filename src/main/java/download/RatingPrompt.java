/*
 * Decides when to ask for a rating and builds the bottom-sheet rating dialog. shouldShowRating
 * reads flags, a counter and the last show time from a RatePrefs store. showRatingDialog fills in
 * a RatingDialog's fields, inflates and wires its layout, shows it, records the show time, and on
 * a first showing restarts the star animation. The show time written here is what shouldShowRating
 * compares against on later checks.
 */
package download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import whitelistui.WhiteListClickListener;
import ratingbar.StarRatingBar;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import valnonix.apps.vd.R;
import rateus.RatePrefs;
import rateus.RatingDialog;

public class RatingPrompt {

    /**
     * A new RatePrefs is built on every call, with the arguments 1 and 2 * 7, which is 14.
     */
    public static RatePrefs getRatingStore() {
        return new RatePrefs(1, 2 * 7);
    }

    public static boolean shouldShowRating() {
        RatePrefs prefs = getRatingStore();
        // True only when no rating was given, never-show was not chosen, at least one positive
        // action was counted, and either this is the first time or 14 days have passed since the
        // last show; last shown 10 days ago gives false, 15 days ago gives true.
        return !prefs.prefs.getBoolean("WAS_RATING_GIVEN_KEY", false)
                && !prefs.prefs.getBoolean("NEVER_SHOW_KEY", false)
                && prefs.prefs.getInt("POSITIVE_ACTION_COUNT_KEY", 0) >= 1 && (
                prefs.isFirstTime() || System.currentTimeMillis()
                        - prefs.prefs.getLong("LAST_SHOWN_TIME_KEY", 0L) >= TimeUnit.DAYS.toMillis(14));
    }

    public static void showRatingDialog(Context activity) {
        RatePrefs prefs = getRatingStore();
        RatingDialog dialog = new RatingDialog(activity, prefs);
        // A first showing gets its own title and, on Lollipop and later, the smiling icon.
        dialog.titleRes = prefs.isFirstTime() ?
                R.string.rateUsDialogFirstShowTitle : R.string.rateUsDialogTitle;
        dialog.iconRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && prefs.isFirstTime() ?
                R.drawable.ic_rate_us_icon_smile_emoji : R.drawable.ic_rate_us_icon;
        dialog.animateRating = prefs.isFirstTime();
        dialog.feedbackThreshold = 4;
        dialog.listener = new WhiteListClickListener(activity);
        if (dialog.titleRes == -1) {
            throw new RuntimeException("Title not set");
        }
        // Inflated without a parent; the bottom sheet becomes its container below.
        View view = LayoutInflater.from(dialog.context).inflate(R.layout.rate_us_bottom_sheet, null);
        dialog.ratingBar = (StarRatingBar) view.findViewById(R.id.ratingBar);
        if (dialog.iconRes != -1) {
            ((ImageView) view.findViewById(R.id.ratingIcon)).setImageResource(dialog.iconRes);
        }
        ((TextView) view.findViewById(R.id.ratingTitle)).setText(dialog.titleRes);
        StarRatingBar ratingBar = dialog.ratingBar;
        Drawable filledDrawable = AppCompatResources.getDrawable(dialog.context, R.drawable.ic_rate_us_icon_star_rate_filled);
        // Throws NullPointerException here if a star drawable fails to load, before the rating bar
        // receives it.
        Objects.requireNonNull(filledDrawable);
        ratingBar.setFilledDrawable(filledDrawable);
        StarRatingBar emptyRatingBar = dialog.ratingBar;
        Drawable emptyDrawable = AppCompatResources.getDrawable(dialog.context, R.drawable.ic_rate_us_icon_star_rate_empty);
        Objects.requireNonNull(emptyDrawable);
        emptyRatingBar.setEmptyDrawable(emptyDrawable);
        // Each button gets an inner listener bound to this particular dialog instance.
        view.findViewById(R.id.ratingRateButton).setOnClickListener(dialog.new SubmitListener());
        view.findViewById(R.id.ratingLaterButton).setOnClickListener(dialog.new CancelListener());
        view.findViewById(R.id.ratingNeverButton).setOnClickListener(dialog.new NeverShowListener());
        (dialog.dialog = new BottomSheetDialog(dialog.context)).setContentView(view);
        if (dialog.animateRating) {
            // The rating listener and animator are attached only when animation is on, which
            // happens only on the first showing.
            dialog.ratingBar.setOnRatingChangeListener(new WhiteListClickListener(dialog));
            dialog.animator = new RatingDialog.RatingAnimator(dialog.ratingBar);
        }
        dialog.dialog.show();
        // The timestamp is written right after show(); it starts the 14-day wait checked in
        // shouldShowRating.
        dialog.prefs.prefs.edit().putLong("LAST_SHOWN_TIME_KEY", System.currentTimeMillis()).apply();
        if (dialog.animateRating) {
            // restart the star animation from an empty rating
            RatingDialog.RatingAnimator animation = dialog.animator;
            // Removing pending callbacks before the reset stops two animation loops from being
            // queued.
            animation.handler.removeCallbacks(animation);
            animation.animating = false;
            animation.currentRating = 0.0F;
            animation.ratingBar.setRating(0.0F);
            // With the rating just reset to 0, this passes for any non-negative star count, so the
            // first step runs 500 ms later.
            if (animation.currentRating <= animation.ratingBar.getNumStars()) {
                animation.handler.postDelayed(animation, 500L);
            }
            animation.animating = true;
        }
    }

}
