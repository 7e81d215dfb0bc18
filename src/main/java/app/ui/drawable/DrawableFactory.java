/*
 * Builds a drawable from the ShapeDrawable attributes resolved against the context's theme. When
 * both color and shape are set, it returns a GradientDrawable with the shape and color, plus a
 * size and corner radius if those are given. When only a color is set, it returns a ColorDrawable.
 * When there is no color, it returns null. The TypedArray is recycled in the finally block, so
 * this happens on every return path.
 */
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
 * Builds a drawable from shapeDrawable attributes.
 */
public class DrawableFactory {
    public static Drawable createFromAttributes(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // The default style resource is 0, so values come only from the attribute set and
        // defStyleAttr.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ShapeDrawable, defStyleAttr, 0);
        try {
            // One TypedValue is reused as scratch space across all color and dimension lookups.
            TypedValue typedValue = new TypedValue();
            boolean hasShape = attributes.hasValue(R.styleable.ShapeDrawable_sdShape);
            boolean hasColor = attributes.hasValue(R.styleable.ShapeDrawable_sdColor);
            if (hasColor && hasShape) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                int shape = attributes.getInt(R.styleable.ShapeDrawable_sdShape, 0);
                // Only the value 1 gives OVAL, and every other value gives RECTANGLE; for example
                // 0 or 2 yields a rectangle.
                if (shape == 0 || shape != 1) {
                    shape = GradientDrawable.RECTANGLE;
                } else {
                    shape = GradientDrawable.OVAL;
                }
                gradientDrawable.setShape(shape);
                gradientDrawable.setColor(DownloadPartSerializer.getColor(context, attributes, R.styleable.ShapeDrawable_sdColor, typedValue));
                // The size is set only when both width and height are present, and a lone width is
                // ignored.
                if (attributes.hasValue(R.styleable.ShapeDrawable_sdWidth) && attributes.hasValue(R.styleable.ShapeDrawable_sdHeight)) {
                    gradientDrawable.setSize(DownloadPartSerializer.getDimension(attributes, R.styleable.ShapeDrawable_sdWidth, typedValue),
                            DownloadPartSerializer.getDimension(attributes, R.styleable.ShapeDrawable_sdHeight, typedValue));
                }
                if (attributes.hasValue(R.styleable.ShapeDrawable_sdCornerRadius)) {
                    gradientDrawable.setCornerRadius(DownloadPartSerializer.getDimension(attributes, R.styleable.ShapeDrawable_sdCornerRadius, typedValue));
                }
                return gradientDrawable;
            } else if (!hasColor) {
                return null;
            } else {
                return new ColorDrawable(DownloadPartSerializer.getColor(context, attributes, R.styleable.ShapeDrawable_sdColor, typedValue));
            }
        } finally {
            attributes.recycle();
        }
    }
}
