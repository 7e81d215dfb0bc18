/*
 * Click behaviour depends on the type of owner passed to the constructor, and that type is tested
 * on each click. A storage-check presenter remembers its folder so the warning stays hidden. A
 * search overlay closes. Any other state presenter opens the system's wireless settings.
 */
package listener;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

import android.content.Intent;
import android.provider.Settings;

import app.storage.StorageCheckPresenter;
import presenter.StatePresenter;
import settings.AppPreferences;
import ui.toolbar.SearchOverlay;

/**
 * The cancel action of its owner's view.
 */
public final class CancelClickListener implements View.OnClickListener {
    public final Object owner;

    public CancelClickListener(SearchOverlay owner) {
        this.owner = owner;
    }

    public CancelClickListener(StorageCheckPresenter owner) {
        this.owner = owner;
    }

    /** Opens the system's network settings (the downloads' no-connection banner). */
    public CancelClickListener(StatePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner instanceof StorageCheckPresenter) {
            // the uninstall warning is not shown again for this folder and those below it
            StorageCheckPresenter presenter = (StorageCheckPresenter) owner;
            // The stored set is copied before the add, because a set returned by SharedPreferences
            // must not be modified. It starts empty when nothing has been saved.
            Set<String> locations = new HashSet<>(AppPreferences.preferences.getStringSet("cancelledDeleteFilesMsgLocations", new HashSet<String>()));
            locations.add(presenter.pathProvider.get());
            AppPreferences.prefs.edit().putStringSet("cancelledDeleteFilesMsgLocations", locations).apply();
            presenter.updateState();
        }
        if (owner instanceof SearchOverlay) {
            ((SearchOverlay) owner).close();
        }
        if (owner instanceof StatePresenter && !(owner instanceof StorageCheckPresenter)) {
            // NEW_TASK lets the start work even when the view's context is not an activity.
            v.getContext().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
