package valnonix.apps.libcommon.pinlock.internal.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.vd.R;

import common.MpegDashPlaylistIdSerializer;

import com.google.android.material.color.MaterialColors;

/**
 * View for holding the PIN lock dots for each of the digits introduced by the user.
 */
public class PinCodeDotContainerView extends RelativeLayout {

    public ViewGroup dotContainer;
    public List<ImageView> dotViews;
    public Drawable activeDotDrawable;
    public Drawable inactiveDotDrawable;
    public Context context;

    /**
     * Constructor for the view.
     *
     * @param context      the view's context.
     * @param attributeSet any custom attributes set.
     */
    public PinCodeDotContainerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        // Must be set before createDotDrawable, which resolves colours through this field.
        this.context = context;

        // One Drawable per state is shared by every dot.
        activeDotDrawable = createDotDrawable(R.attr.colorPrimary, R.attr.colorPrimary);
        inactiveDotDrawable = createDotDrawable(R.attr.colorSecondary, R.attr.colorSecondaryVariant);

        LayoutInflater inflater = LayoutInflater.from(context);
        View pinLockDotContainerView = inflater.inflate(R.layout.pin_lock_dot_container_view, this);
        dotContainer = pinLockDotContainerView.findViewById(R.id.round_container);
        dotViews = new ArrayList<>();
    }

    /**
     * Helper method to create a PIN Lock dot resource.
     *
     * @param colorSelected the attribute of the dot's fill color.
     * @param strokeColor the attribute of the dot's border color.
     * @return a created resource.
     */
    public final Drawable createDotDrawable(int colorSelected, int strokeColor) {
        int strokeThickness = MpegDashPlaylistIdSerializer.getDimensionPx(R.dimen.pinLockPinDotStrokeThickness);
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(MaterialColors.getColor(context, colorSelected, PinCodeDotContainerView.class.getSimpleName()));
        dotShape.setStroke(strokeThickness, MaterialColors.getColor(context, strokeColor, PinCodeDotContainerView.class.getSimpleName()));
        return dotShape;
    }

    /**
     * Method to update the active dots color.
     *
     * @param activeDotCount the amount of dots currently filled.
     */
    public void updateDotColors(int activeDotCount) {
        for (int i = 0; i < (dotViews.size()); i++) {
            // The first activeDotCount dots are active: with four dots and a count of 2, indices 0
            // and 1 fill. Zero or less clears all, and counts above the size fill all.
            if (activeDotCount - 1 >= i) {
                dotViews.get(i).setImageDrawable(activeDotDrawable);
            } else {
                dotViews.get(i).setImageDrawable(inactiveDotDrawable);
            }
        }
    }

    /**
     * Method to set the amount of dots to show.
     *
     * @param pinLength the amount of dots to show.
     */
    public void setPinLength(int pinLength) {
        // A negative pinLength makes this constructor throw IllegalArgumentException; zero leaves
        // no dots.
        List<ImageView> newDotViews = new ArrayList<>(pinLength);
        // Removing first detaches reused dots, since addView rejects a child that still has a
        // parent.
        dotContainer.removeAllViews();
        for (int i = 0; i < pinLength; i++) {
            ImageView dotView;
            // Existing dots are reused by index and only extra ones are inflated; surplus dots are
            // dropped when shrinking.
            if (i < dotViews.size()) {
                dotView = dotViews.get(i);
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                dotView = (ImageView) inflater.inflate(R.layout.pin_lock_dot_view, dotContainer, false);
            }
            dotContainer.addView(dotView);
            newDotViews.add(dotView);
        }

        // The same list object is refilled rather than replaced.
        dotViews.clear();
        dotViews.addAll(newDotViews);
        // A new length always starts with every dot inactive.
        updateDotColors(0);
    }
}
