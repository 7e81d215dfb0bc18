/*
 * Slides a ViewGroup vertically by changing its top margin, either at once or over a 250 ms
 * animation. It also reports the view's height, measuring the view first if needed. The view's
 * layout params must be MarginLayoutParams, because both margin methods cast them.
 */
package ui.toolbar;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

public class ViewSlider {
    public ViewGroup view;

    public ViewSlider(ViewGroup view) {
        this.view = view;
    }

    public final int getMeasuredHeightOrMeasure() {
        int h = view.getMeasuredHeight();
        // A height of 0 is treated as not yet measured. measure(0, 0) passes unspecified specs, so
        // the view reports its natural size. A view that really is 0 tall is measured again on
        // every call.
        if (h == 0) {
            view.measure(0, 0);
            h = view.getMeasuredHeight();
        }
        return h;
    }

    public final void setTopMargin(int margin) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.setMargins(mlp.leftMargin, margin, mlp.rightMargin, mlp.bottomMargin);
        view.setLayoutParams(mlp);
    }

    public final void animateTopMargin(int targetMargin, Interpolator interpolator) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int startMargin = mlp.topMargin;
        int marginDiff = targetMargin - startMargin;
        // If the margin is already at the target, the method returns without calling
        // startAnimation, so no new animation is started.
        if (marginDiff == 0) {
            return;
        }
        Animation anim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation tr) {
                // Each frame sets the start plus the interpolated share of the difference. For
                // example, going from 0 to -120, time 0.5 gives -60. The int cast truncates toward
                // zero, and at time 1 the margin equals the target exactly.
                setTopMargin(startMargin + (int) (interpolatedTime * marginDiff));
            }
        };
        anim.setDuration(250);
        anim.setInterpolator(interpolator);
        view.startAnimation(anim);
    }
}
