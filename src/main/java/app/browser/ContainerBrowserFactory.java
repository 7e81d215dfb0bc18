/*
 * Builds container download fragments bound to a toolbar, and pushes a later title change into an
 * existing fragment by resetting it, emptying its container and showing content for the new title.
 */
package app.browser;

import app.download.ui.ContainerDownloadFragment;
import fragment.FragmentLifecycle;
import settings.AppPreferences;
import ui.toolbar.ToolbarController;

public class ContainerBrowserFactory extends TitleBrowserFactory {

	public ToolbarController toolbarController;
	public String title;

	public ContainerBrowserFactory(ToolbarController model) {
		this.toolbarController = model;
		this.title = null;
	}

	@Override
	public FragmentLifecycle create() {
		// A null title is replaced by the preferences default once; later create() calls reuse
		// that stored value.
		if (title == null) {
			title = AppPreferences.getDefaultTitle();
		}
		return new ContainerDownloadFragment(toolbarController, title);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;

		if (hasInstance()) {
			ContainerDownloadFragment df = (ContainerDownloadFragment) instance;
			df.title = title;
			df.reset();
			df.container.removeAllViews();
			df.showContent(title);
		}
	}

}
