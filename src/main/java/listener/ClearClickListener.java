package listener;

import android.view.View;

import app.download.ui.DownloadFragment;
import app.storage.StorageCheckPresenter;
import presenter.StatePresenter;
import settings.AppPreferences;
import ui.toolbar.SearchOverlay;

/**
 * The clear action of its owner's view.
 */
public final class ClearClickListener implements View.OnClickListener {
    public final Object owner;
    // the preference that remembers the user dismissed this message, if any
    public String dismissKey;

    public ClearClickListener(SearchOverlay owner) {
        this.owner = owner;
    }

    /** Checks again, e.g. whether storage is mounted now. */
    public ClearClickListener(StatePresenter owner) {
        this.owner = owner;
    }

    /** Dismisses the SD card message for good. */
    public ClearClickListener(StorageCheckPresenter owner) {
        this.owner = owner;
        this.dismissKey = "cancelledSdCardNeedsRootMsg";
    }

    @Override
    public void onClick(View v) {
        if (owner instanceof StatePresenter) {
            if (dismissKey != null) {
                AppPreferences.prefs.edit().putBoolean(dismissKey, true).apply();
            }
            if (owner instanceof DownloadFragment.EmptyStatePresenter) {
                // the downloads' power-saving warning goes for good
                AppPreferences.prefs.edit().putBoolean("showPowerSavingOnMsg", false).apply();
            } else if (owner instanceof DownloadFragment.ErrorStatePresenter
                    && ((DownloadFragment.ErrorStatePresenter) owner).connectionLostListener == this) {
                // the lost-connection banner goes for good
                AppPreferences.prefs.edit().putBoolean("showDownloadsWithConnectionLostMsg", false).apply();
            }
            ((StatePresenter) owner).updateState();
        }
        if (owner instanceof SearchOverlay) {
            ((SearchOverlay) owner).getSearchField().setText("");
        }
    }
}
