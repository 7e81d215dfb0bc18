package graphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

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
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable divider = a.getDrawable(0);
        a.recycle();
        return new InsetDrawable(divider, start, 0, end, 0);
    }
}
