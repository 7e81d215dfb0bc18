package app.ui.drawable;

import android.widget.RelativeLayout;

public class LayoutParamsHolder {
    /**
     * Matches the parent's width and height (-1 is MATCH_PARENT).
     */
    public static final RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(-1, -1);

    static {
        new RelativeLayout.LayoutParams(-2, -2);
    }
}
