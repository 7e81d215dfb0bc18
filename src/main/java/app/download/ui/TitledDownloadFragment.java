/*
 * Adds a toolbar title to the downloads list: onResume shows it, and setTitle stores a new one,
 * showing it at once only while resumed and otherwise on the next resume.
 */
package app.download.ui;

import ui.toolbar.ToolbarController;

/**
 * The downloads list under a title of its own in the toolbar.
 */
public class TitledDownloadFragment extends DownloadFragment {
    public ToolbarController toolbarController;
    public String title;

    public TitledDownloadFragment(ToolbarController toolbarController, String title) {
        this.toolbarController = toolbarController;
        this.title = title;
    }

    public void setTitle(String title) {
        this.title = title;
        if (isResumed()) {
            toolbarController.toolbar.setTitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbarController.toolbar.setTitle(title);
    }
}
