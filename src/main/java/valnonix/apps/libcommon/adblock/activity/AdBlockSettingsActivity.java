/*
 * Hosts the ad-block settings screen and reacts when either blocking switch is toggled. onCreate
 * builds the preference fragment and passes it the URL from the launching intent as arguments. It
 * also registers the activity on the shared ad-block preferences, and onDestroy unregisters it, so
 * the two calls must stay paired. When ad or miner blocking turns on and its filter store holds no
 * lists, a background task on the app executor loads them. Turning miner blocking off can also
 * show a warning dialog, guarded by a stored flag.
 */
package valnonix.apps.libcommon.adblock.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import adblock.AdBlockComponents;
import adblock.MinerBlockPreferences;
import adblock.WhitelistComponents;

import adblock2.FilterManager;
import adblock2.NocoinList;

import whitelistui.WhiteListClickListener;

import activityhelpers.ActivityMenuHelper;
import activityhelpers.ActivityThemeHelper;

import core.DownloadPartSerializer;
import core.AppServices;

import base.BaseActivity;

import app.prefs2.PrefsReader;

import dialogs.DialogBuilderHelper;

import filters.AdBlockFilterStore;
import filters.MinerFilterStore;

import utils.MediaUtils;

import appcontext.AdBlockPrefsHolder;

import ui.adblock.MinerBlockDialogListener;

import filterlistui.FilterListManageClickListener;
import filterlistui.FilterListUpdateClickListener;

import valnonix.apps.vd.R;

public class AdBlockSettingsActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final int ZERO_INT = 0;

    //region Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdBlockSettingsFragment settingsFragment = new AdBlockSettingsFragment();
        // The URL is read from the intent and carried into the fragment's arguments, so the
        // fragment sees the same page the activity was opened for.
        String url = DownloadPartSerializer.getUrlFromIntent(getIntent());
        settingsFragment.setArguments(DownloadPartSerializer.toArguments(url));

        ActivityMenuHelper.setContentLayout(this, R.layout.settings_activity, settingsFragment);
        // The listener is registered on the shared AdBlockPrefsHolder.prefs, so a change written
        // through that instance reaches onSharedPreferenceChanged for as long as this activity
        // lives.
        AdBlockPrefsHolder.prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityThemeHelper.release(this);
        // This matches the registration in onCreate; without it the destroyed activity would stay
        // referenced by the preferences and keep getting callbacks.
        AdBlockPrefsHolder.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared menu helper gets the first chance; only items it doesn't handle fall through
        // to the base class.
        if (!ActivityMenuHelper.handleOptionsItem(this, item))
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two enable switches are acted on; every other key is ignored.
        if (key.equals("adBlockEnable")) {
            AdBlockComponents blockComponents = new AdBlockComponents();

            // Loading starts only when the checker now reports blocking as enabled, so switching
            // it off never starts a load.
            if (blockComponents.checker.isEnabled()) {
                AdBlockFilterStore store = blockComponents.store;
                boolean hasFilters;

                // Filters are only loaded when the store is still empty
                try {
                    // The read lock is held just for the size check, and the finally releases it
                    // even if reading the lists throws.
                    store.lock.readLock().lock();
                    hasFilters = store.engine.filterLists.size() > 0;
                } finally {
                    store.lock.readLock().unlock();
                }

                // If lists are already in memory nothing is reloaded; for example, switching off
                // and on again with lists loaded starts no task.
                if (!hasFilters)
                    new FilterManager.LoadFiltersTask().executeOnExecutor(AppServices.getExecutor());
            }
        } else if (key.equals("minerBlockEnable")) {
            WhitelistComponents nocoinComponents = new WhitelistComponents();

            if (nocoinComponents.checker.isEnabled()) {
                MinerFilterStore store = nocoinComponents.manager;
                boolean hasFilters;

                // Filters are only loaded when the store is still empty
                try {
                    store.lock.readLock().lock();
                    hasFilters = store.engine.filterLists.size() > 0;
                } finally {
                    store.lock.readLock().unlock();
                }

                if (!hasFilters)
                    new NocoinList.LoadNocoinTask().executeOnExecutor(AppServices.getExecutor());
            }

            // The warning needs all three conditions: the activity is not being destroyed, miner
            // blocking now reads as disabled, and the "wasMinerBlockDisableDialogShown" flag is
            // still false. It runs whether or not a load was started above.
            if (!MediaUtils.isActivityDestroyed(this) && !MinerBlockPreferences.isMinerBlockEnabled() && !PrefsReader.INSTANCE.getBoolean("wasMinerBlockDisableDialogShown", false))
                DialogBuilderHelper.buildDialog(this, -1, R.string.minerBlockDisableWarningDialogTitle,
                        R.string.minerBlockDisableWarningDialogSummary, R.string.okButton,
                        MinerBlockDialogListener.INSTANCE).show();
        }
    }
    //endregion

    //region AdBlockSettingsFragment class

    public static class AdBlockSettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceManager preferenceManager = getPreferenceManager();

            // The preference manager exists only after the fragment's own creation has run, and
            // inflating the screen needs it.
            if (preferenceManager == null)
                throw new RuntimeException("This should be called after super.onCreate.");

            // Inflates the settings_adblock XML into the current screen and installs the result as
            // this fragment's screen.
            setPreferenceScreen(preferenceManager.inflateFromResource(getContext(), R.xml.settings_adblock, preferenceManager.getPreferenceScreen()));

            // findPreference returns null when a key is absent from the XML, so these three keys
            // must match it or setting the click listener throws NullPointerException; each
            // listener receives this fragment.
            Preference filterListUpdateButton = findPreference("adBlockFilterListUpdate");
            filterListUpdateButton.setOnPreferenceClickListener(new FilterListUpdateClickListener(this));

            Preference whiteListButton = findPreference("adBlockWhiteList");
            whiteListButton.setOnPreferenceClickListener(new WhiteListClickListener(this));

            Preference filterListManageButton = findPreference("adBlockFilterListManage");
            filterListManageButton.setOnPreferenceClickListener(new FilterListManageClickListener(this));
        }
    }
    //endregion
}
