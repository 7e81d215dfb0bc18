/*
 * Converts dimension resources to pixel insets and wraps a divider from DividerHelper in an
 * InsetDrawable. Call setStart and setEnd before build; an end that is never set stays at 0 px.
 */
package graphics;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import divider.DividerHelper;

/**
 * The theme's list divider, inset at its start and end.
 */
public class DrawableBuilder {
    public Context context;
    public int start;
    public int end;

    public DrawableBuilder(Context context) {
        this.context = context;
    }

    public void setStart(int dimenRes) {
        start = context.getResources().getDimensionPixelSize(dimenRes);
    }

    public void setEnd(int dimenRes) {
        end = context.getResources().getDimensionPixelSize(dimenRes);
    }

    public Drawable build() {
        // InsetDrawable takes left, top, right, bottom, so start is the left inset and end is the
        // right, with no top or bottom inset.
        return new InsetDrawable(new DividerHelper(context).createDivider(), start, 0, end, 0);
    }
}
