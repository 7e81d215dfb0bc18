/*
 * Holds the state and button handlers of a rate-the-app bottom sheet. The listeners are inner
 * classes that share the dialog's fields: each records the user's choice in the RateUs preferences
 * and cancels the dialog. RatingAnimator steps the star bar forward on the main thread.
 * SubmitListener checks the animator, so a submit made during the animation never opens the
 * feedback screen.
 */
package rateus;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import whitelistui.WhiteListClickListener;

import links.LinkOpener;

import valnonix.apps.vd.activity.FeedBackActivity;

import ratingbar.StarRatingBar;

import threads.ThreadUtils;

public class RatingDialog {
    public Context context;
    public StarRatingBar ratingBar;
    public com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public boolean animateRating;
    public RatePrefs prefs;
    public RatingAnimator animator;
    /**
     * -1 marks these as unset; a feedbackThreshold of zero or less turns off the feedback route in
     * SubmitListener.
     */
    public int titleRes = -1;
    public int iconRes = -1;
    public int feedbackThreshold = -1;

    public RatingListener listener = null;

    public RatingDialog(Context context, RatePrefs prefs) {
        this.context = context;
        this.prefs = prefs;

    }

    /**
     * Raises the rating bar one step every 250 ms until it passes the number of stars.
     */
    public static class RatingAnimator implements Runnable {
        public float currentRating;
        /**
         * Posts to the main looper, so each run and each rating bar update happen on the UI
         * thread.
         */
        public Handler handler = new Handler(ThreadUtils.mainLooper());
        public boolean animating = false;
        public StarRatingBar ratingBar;

        public RatingAnimator(StarRatingBar ratingBar) {
            this.ratingBar = ratingBar;
        }

        @Override
        public void run() {
            // Clears animating when a run finds it stopped or already past the star count, or
            // when this run passes it.
            if (animating && currentRating <= ratingBar.getNumStars()) {
                // Example: with step size 1, five stars and a start of 0, the ratings set are 1
                // through 5, each followed by a repost. The next run sets 6, which exceeds the
                // star count, so it stops reposting.
                currentRating = ratingBar.getStepSize() + currentRating;
                ratingBar.setRating(currentRating);
                if (currentRating <= ratingBar.getNumStars()) {
                    handler.postDelayed(this, 250L);
                } else {
                    animating = false;
                }
            } else {
                animating = false;
            }
        }
    }

    public class CancelListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dialog.cancel();
        }
    }

    public class NeverShowListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // apply writes the flag in the background, so the cancel that follows does not wait
            // for the disk.
            prefs.prefs.edit().putBoolean("NEVER_SHOW_KEY", true).apply();

            dialog.cancel();
        }
    }

    public interface RatingListener {
    }

    public class SubmitListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The cast truncates, so a rating of 0.5 counts as zero; such a submit opens nothing
            // but still marks the rating as given.
            if ((int) ratingBar.getRating() > 0) {
                // While the animator runs, the bar's value comes from the animation and not from
                // the user.
                boolean canInterpretClickEvent = animator == null || !animator.animating;
                boolean satisfyFeedbackThreshold = feedbackThreshold > 0 && ratingBar.getRating() <= feedbackThreshold;

                // A rating at or below the threshold starts the in-app feedback screen from the
                // listener's host, so listener must be a WhiteListClickListener here. Any other
                // rating opens the store page for this package.
                if (canInterpretClickEvent && satisfyFeedbackThreshold) {
                    Context host = (Context) ((WhiteListClickListener) listener).host;
                    host.startActivity(new Intent(host, FeedBackActivity.class));
                } else {
                    LinkOpener.open(context, "market://details?id=" + context.getPackageName());
                }
            }

            // Recorded on every submit, including zero-star ones.
            prefs.prefs.edit().putBoolean("WAS_RATING_GIVEN_KEY", true).apply();

            dialog.cancel();
        }
    }

}
