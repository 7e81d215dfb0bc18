package activityhelpers;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.WindowManager;

public class ActivityThemeHelper {

	/**
	 * Colours the status bar like the theme's dark primary colour, once the content is set.
	 */
	public static void apply(Activity activity) {
		TypedArray a = activity.obtainStyledAttributes(new int[] { androidx.appcompat.R.attr.colorPrimaryDark });
		try {
			if (a.hasValue(0)) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				activity.getWindow().setStatusBarColor(a.getColor(0, 0));
			}
		} finally {
			a.recycle();
		}
	}

	public static void release(Activity activity) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}
}
