/*
 * Creates a plain download fragment with no toolbar, title or settings wiring.
 */
package app.browser;

import app.download.ui.DownloadFragment;
import factory.FragmentFactory;
import fragment.FragmentLifecycle;

public class DefaultBrowserFactory extends FragmentFactory {

	@Override
	public FragmentLifecycle create() {
		return new DownloadFragment();
	}

}
