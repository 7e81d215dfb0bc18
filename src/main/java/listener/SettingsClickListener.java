package listener;

import android.view.View;

import presenter.StatePresenter;
import settings.AppPreferences;

/**
 * The banners' settings action: the Wi-Fi-only rule stops downloads, so it allows any connection,
 * then the banner checks again.
 */
public class SettingsClickListener implements View.OnClickListener {
    public final StatePresenter owner;

    public SettingsClickListener(StatePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppPreferences.prefs.edit().putString("downloadInterface", "ANY").apply();
        owner.updateState();
    }
}
