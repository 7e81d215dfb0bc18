package filterlistui;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import app.pinlock.PasswordRecoveryListener;
import valnonix.apps.libcommon.adblock.activity.AdBlockSettingsActivity;
import valnonix.apps.libcommon.adblock.activity.AdBlockSettingsForFiltersActivity;
import valnonix.apps.vd.activity.PinEnterActivity;

/**
 * One class for several small jobs; the constructor fixes the mode and what activity holds.
 */
public final class FilterListManageClickListener implements PasswordRecoveryListener, Preference.OnPreferenceClickListener {
    // 0: opens the filter-list screen (activity is the ad-block settings fragment)
    // 1: password recovery of the PIN lock (activity is the PinEnterActivity that asked)
    public final int mode;
    public final Object activity;

    public FilterListManageClickListener(AdBlockSettingsActivity.AdBlockSettingsFragment fragment) {
        this.mode = 0;
        this.activity = fragment;
    }

    public FilterListManageClickListener(PinEnterActivity activity) {
        this.mode = 1;
        this.activity = activity;
    }

    /**
     * Mode 0.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Fragment fragment = (Fragment) activity;
        fragment.startActivity(new Intent(fragment.requireContext(), AdBlockSettingsForFiltersActivity.class));
        return true;
    }
}
