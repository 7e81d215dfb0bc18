package actionbar;

import androidx.appcompat.app.ActionBar;

public class ActionBarHelper {

	/**
	 * Shows the up arrow; ActivityMenuHelper.handleOptionsItem closes the screen on it.
	 */
	public static void configureActionBar(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
}
