/*
 * Builds single-fragment screens and handles their up button: setContentLayout sets the layout,
 * toolbar, up arrow and status-bar colour, then puts the fragment in place, and handleOptionsItem
 * closes the screen when that arrow is tapped.
 */
package activityhelpers;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import actionbar.ActionBarHelper;
import utils.CommonUtils;
import valnonix.apps.vd.R;

public class ActivityMenuHelper {

	/**
	 * A screen made of a toolbar and one fragment.
	 */
	public static void setContentLayout(AppCompatActivity activity, int layout, Fragment fragment) {
		activity.setContentView(layout);
		activity.setSupportActionBar(CommonUtils.inflateToolbar(activity));
		ActionBarHelper.configureActionBar(activity.getSupportActionBar());
		ActivityThemeHelper.apply(activity);
		// The layout passed in must contain R.id.fragmentContainer, which receives the fragment.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}

	public static boolean handleOptionsItem(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
