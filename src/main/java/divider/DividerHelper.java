/*
 * Looks up the theme's android:listDivider attribute through the given context and returns its
 * drawable, recycling the attribute array even if the lookup throws.
 */
package divider;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * The theme's list divider, for RecyclerView lists.
 */
public class DividerHelper {

	public final Context context;

	public DividerHelper(Context context) {
		this.context = context;
	}

	public Drawable createDivider() {
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		try {
			return a.getDrawable(0);
		} finally {
			a.recycle();
		}
	}
}
