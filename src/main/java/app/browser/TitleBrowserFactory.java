/*
 * Fragment factory base whose subclasses accept title changes after creation.
 */
package app.browser;

import factory.FragmentFactory;

public abstract class TitleBrowserFactory extends FragmentFactory {

	public abstract void setTitle(String title);

}
