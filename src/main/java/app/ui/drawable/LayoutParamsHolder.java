/*
 * Holds a shared RelativeLayout.LayoutParams that matches the parent in both directions; since one
 * instance is shared, changing its fields changes it for every view that uses it.
 */
package app.ui.drawable;

import android.widget.RelativeLayout;

public class LayoutParamsHolder {
    /**
     * Matches the parent's width and height.
     */
    public static final RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

    static {
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }
}
