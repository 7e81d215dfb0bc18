/*
 * The constructor builds five equal-width ImageViews, each remembering its 1-based value. A tap
 * stores that value through setRating and then tells the listener. updateStars repaints every star
 * whenever the rating or either drawable changes, so drawables may be set before or after the
 * rating.
 */
package ratingbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of stars: the stars up to the rating show the filled drawable, the rest the empty one. A
 * tap on a star sets the rating to it.
 */
public class StarRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(StarRatingBar ratingBar, float rating);
    }

    private static final int NUM_STARS = 5;
    private static final float STEP_SIZE = 1f;

    private float rating = 0f;
    private Drawable filledDrawable;
    private Drawable emptyDrawable;
    private OnRatingChangeListener listener;

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 1; i <= NUM_STARS; i++) {
            // Captured per star, so the third star always reports 3; the listener receives it as a
            // float.
            final int value = i;
            ImageView star = new ImageView(context);
            star.setOnClickListener(v -> {
                setRating(value);
                if (listener != null) {
                    listener.onRatingChange(this, value);
                }
            });
            // Zero width with weight 1 splits the row's width equally among the five stars.
            addView(star, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setFilledDrawable(Drawable drawable) {
        filledDrawable = drawable;
        updateStars();
    }

    public void setEmptyDrawable(Drawable drawable) {
        emptyDrawable = drawable;
        updateStars();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public int getNumStars() {
        return NUM_STARS;
    }

    public float getStepSize() {
        return STEP_SIZE;
    }

    public float getRating() {
        return rating;
    }

    /**
     * Any float is accepted and the listener is not told. A rating of 2.5 fills stars 0, 1 and 2,
     * because the test below is i < rating; 0 leaves all five empty.
     */
    public void setRating(float rating) {
        this.rating = rating;
        updateStars();
    }

    private void updateStars() {
        // Until a drawable is set, the stars receive null and show nothing.
        for (int i = 0; i < NUM_STARS; i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(i < rating ? filledDrawable : emptyDrawable);
        }
    }
}
