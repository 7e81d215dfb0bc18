package filterlistui;

import androidx.preference.Preference;

import adblock.HostAddCallback;
import adblock2.FilterManager;
import adblock2.NocoinList;
import core.AppServices;
import valnonix.apps.libcommon.adblock.activity.AdBlockSettingsActivity;
import valnonix.apps.libcommon.adblock.activity.AdBlockSettingsForWhiteListActivity;

/**
 * One class for several small jobs; the constructor fixes the mode and what listener holds.
 */
public final class FilterListUpdateClickListener implements Preference.OnPreferenceClickListener, HostAddCallback {
	// 0: the manual update of the filter lists; 1: the whitelist screen's add-host dialog
	public final int mode;
	public final Object listener;

	public FilterListUpdateClickListener(AdBlockSettingsActivity.AdBlockSettingsFragment fragment) {
		this.mode = 0;
		this.listener = fragment;
	}

	public FilterListUpdateClickListener(AdBlockSettingsForWhiteListActivity.AddHostClickListener listener) {
		this.mode = 1;
		this.listener = listener;
	}

	/**
	 * Mode 0: downloads the expired lists and the miner list now.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		new FilterManager.RefreshAllTask().executeOnExecutor(AppServices.getExecutor());
		new NocoinList.RefreshNocoinTask().executeOnExecutor(AppServices.getExecutor());
		return true;
	}
}
