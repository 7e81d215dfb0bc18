/*
 * Creates download fragments wired to the toolbar controller and settings store given to the
 * constructor; each create() passes whatever those public fields hold at that moment.
 */
package app.browser;

import app.download.ui.FactoryDownloadFragment;
import factory.FragmentFactory;
import fragment.FragmentLifecycle;
import settings.SettingsStore;
import ui.toolbar.ToolbarController;

public class FactoryBrowserFactory extends FragmentFactory {

	public ToolbarController toolbarController;
	public SettingsStore settingsStore;

	public FactoryBrowserFactory(ToolbarController model, SettingsStore factory) {
		this.toolbarController = model;
		this.settingsStore = factory;
	}

	@Override
	public FragmentLifecycle create() {
		return new FactoryDownloadFragment(toolbarController, settingsStore);
	}

}
