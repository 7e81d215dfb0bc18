package app.ui.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import core.DownloadPartSerializer;

import valnonix.apps.vd.R;

/**
 * Builds a drawable from shapeDrawable attributes. Indices: 0 colour, 1 corner radius, 2 height, 3
 * shape, 4 width.
 */
public class DrawableFactory {
    public static Drawable createFromAttributes(Context context, AttributeSet attributeSet, int i) {
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ShapeDrawable, i, 0);
        try {
            TypedValue typedValue = new TypedValue();
            boolean hasValue = obtainStyledAttributes.hasValue(3);
            boolean hasValue2 = obtainStyledAttributes.hasValue(0);
            // Shape needs a colour too; shape without colour falls through and returns null.
            if (hasValue2 && hasValue) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                int i2 = obtainStyledAttributes.getInt(3, 0);
                // Any shape value other than 1 becomes 0, so 2 gives 0. 0 is
                // GradientDrawable.RECTANGLE and 1 is OVAL.
                if (i2 == 0 || i2 != 1) {
                    i2 = 0;
                } else {
                    i2 = 1;
                }
                gradientDrawable.setShape(i2);
                gradientDrawable.setColor(DownloadPartSerializer.getColor(context, obtainStyledAttributes, 0, typedValue));
                // Size is set only when both width and height are present; either one alone is
                // ignored.
                if (obtainStyledAttributes.hasValue(4) && obtainStyledAttributes.hasValue(2)) {
                    gradientDrawable.setSize(DownloadPartSerializer.getDimension(obtainStyledAttributes, 4, typedValue), DownloadPartSerializer.getDimension(obtainStyledAttributes, 2, typedValue));
                }
                if (obtainStyledAttributes.hasValue(1)) {
                    gradientDrawable.setCornerRadius(DownloadPartSerializer.getDimension(obtainStyledAttributes, 1, typedValue));
                }
                return gradientDrawable;
            } else if (!hasValue2) {
                return null;
            } else {
                return new ColorDrawable(DownloadPartSerializer.getColor(context, obtainStyledAttributes, 0, typedValue));
            }
        } finally {
            // The TypedArray is recycled on every return path, including exceptions.
            obtainStyledAttributes.recycle();
        }
    }
}
