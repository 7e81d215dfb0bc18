/*
 * Builds titled download fragments for a toolbar; an existing fragment gets a new title in place
 * through its own setTitle, with no reset or content rebuild.
 */
package app.browser;

import app.download.ui.TitledDownloadFragment;
import fragment.FragmentLifecycle;
import settings.AppPreferences;
import ui.toolbar.ToolbarController;

public class TitledBrowserFactory extends TitleBrowserFactory {

	public ToolbarController toolbarController;
	public String title;

	public TitledBrowserFactory(ToolbarController model) {
		this.toolbarController = model;
		this.title = null;
	}

	@Override
	public FragmentLifecycle create() {
		// Null means no title was given, so the preferences default is stored here and reused on
		// later calls.
		if (title == null) {
			title = AppPreferences.getDefaultTitle();
		}
		return new TitledDownloadFragment(toolbarController, title);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;

		if (hasInstance()) {
			TitledDownloadFragment df = (TitledDownloadFragment) instance;
			df.title = title;
			df.setTitle(title);
		}
	}

}
