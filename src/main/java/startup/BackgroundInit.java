package startup;

import adblock.AdBlockPreferences;
import adblock.MinerBlockPreferences;
import adblock2.FilterManager;
import adblock2.NocoinList;
import core.AppServices;

/**
 * One-off start-up work, run on its own thread so that the app's start does not wait for it.
 */
public final class BackgroundInit {

	private BackgroundInit() {
	}

	public static void run() {
		// the filter lists load when their blocking is on
		if (AdBlockPreferences.isAdBlockEnabled()) {
			new FilterManager.LoadFiltersTask().executeOnExecutor(AppServices.getExecutor());
		}
		if (MinerBlockPreferences.isMinerBlockEnabled()) {
			new NocoinList.LoadNocoinTask().executeOnExecutor(AppServices.getExecutor());
		}
	}
}
