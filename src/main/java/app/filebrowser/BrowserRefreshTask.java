/*
 * Adapts the file browser's refresh to the dialog helper's refresh callback, so a dialog can
 * trigger it.
 */
package app.filebrowser;

import dialogs.DialogBuilderHelper;

/**
 * Refreshes the file browser when run.
 */
public class BrowserRefreshTask extends DialogBuilderHelper.RefreshCallback {

    public final FileListAdapter browser;

    public BrowserRefreshTask(FileListAdapter browser) {
        this.browser = browser;
    }

    @Override
    public void refresh() {
        browser.refresh();
    }
}
