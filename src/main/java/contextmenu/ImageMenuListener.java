/*
 * Runs the chosen item of the long-press dialog for an image, each index mapping to one of
 * LinkMenuListener's shared actions on the image URL.
 */
package contextmenu;

import android.app.Activity;
import android.content.DialogInterface;

import tabs.ToolbarState;

/**
 * An image: 0 open in new tab, 1 open in this tab, 2 copy address, 3 download, 4 share.
 */
public class ImageMenuListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final ToolbarState tab;
    public final String url;

    public ImageMenuListener(Activity activity, ToolbarState tab, String url) {
        this.activity = activity;
        this.tab = tab;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Tab actions are skipped when the tab is null; an index outside 0 to 4 does nothing.
        switch (which) {
            case 0: LinkMenuListener.openInNewTab(tab, url); break;
            case 1: LinkMenuListener.openInCurrentTab(tab, url); break;
            case 2: LinkMenuListener.copy(activity, url); break;
            case 3: LinkMenuListener.download(activity, url); break;
            case 4: LinkMenuListener.share(activity, url); break;
        }
    }
}
