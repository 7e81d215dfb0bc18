package filterlistui;

import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import adapi.AdCallback;

import adblock.HostAddCallback;
import adblock2.FilterManager;
import adblock2.NocoinList;
import core.AppServices;
import valnonix.apps.libcommon.adblock.activity.AdBlockSettingsActivity;
import valnonix.apps.libcommon.adblock.activity.AdBlockSettingsForWhiteListActivity;

/**
 * One class for several small jobs; the constructor fixes the mode and what listener holds.
 */
public final class FilterListUpdateClickListener implements Preference.OnPreferenceClickListener, HostAddCallback,
		AdCallback {
	// 0: the manual update of the filter lists; 1: the whitelist screen's add-host dialog;
	// 2: the browser's ad banner (listener is its container)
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

	public FilterListUpdateClickListener(ViewGroup adContainer) {
		this.mode = 2;
		this.listener = adContainer;
	}

	/**
	 * Mode 2: the banner's container shows once an ad is in it.
	 */
	@Override
	public void onAdDisplayed() {
		((ViewGroup) listener).setVisibility(View.VISIBLE);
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
