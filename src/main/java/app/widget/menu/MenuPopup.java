/*
 * Minimal popup contract: show, dismiss, query state and expose its list.
 */
package app.widget.menu;

import android.widget.ListView;

public interface MenuPopup {

	void show();
	void dismiss();
	boolean isShowing();
	ListView getListView();

}
