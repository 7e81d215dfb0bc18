package listeners;

import android.view.View;

import app.storage.StorageCheckPresenter;
import settings.AppPreferences;

/**
 * The storage permission message's button: the message is not shown again.
 */
public final class PermissionClickListener implements View.OnClickListener {
    public final StorageCheckPresenter owner;

    public PermissionClickListener(StorageCheckPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppPreferences.prefs.edit().putBoolean("cancelledStoragePermissionMsg", true).apply();
        owner.updateState();
    }
}
