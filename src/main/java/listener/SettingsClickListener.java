package listener;

import android.content.Intent;
import android.view.View;

import app.download.service.DownloadServiceController;
import presenter.StatePresenter;
import settings.AppPreferences;
import valnonix.apps.vd.downloadmanager.DownloadService;

/**
 * The banners' settings action: the Wi-Fi-only rule stops downloads, so it allows any connection,
 * tells the service (which resumes the downloads that waited for Wi-Fi), then the banner checks
 * again.
 */
public class SettingsClickListener implements View.OnClickListener {
    public final StatePresenter owner;

    public SettingsClickListener(StatePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppPreferences.prefs.edit().putString("downloadInterface", "ANY").apply();
        DownloadServiceController controller = new DownloadServiceController();
        controller.startServiceCompat(new Intent("DOWNLOAD_CONNECTIVITY_NEW_SETTINGS_IND",
                null, controller.context, DownloadService.class));
        owner.updateState();
    }
}
