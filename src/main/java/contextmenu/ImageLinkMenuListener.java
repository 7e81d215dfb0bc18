package contextmenu;

import android.app.Activity;
import android.content.DialogInterface;

import tabs.ToolbarState;

/**
 * An image inside a link: 0 link in new tab, 1 image in new tab, 2 image in this tab, 3 copy
 * link, 4 copy image address, 5 download link, 6 download image, 7 share link, 8 watch link.
 */
public class ImageLinkMenuListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final ToolbarState tab;
    public final String src;
    public final String url;

    public ImageLinkMenuListener(Activity activity, ToolbarState tab, String src, String url) {
        this.activity = activity;
        this.tab = tab;
        this.src = src;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: LinkMenuListener.openInNewTab(tab, url); break;
            case 1: LinkMenuListener.openInNewTab(tab, src); break;
            case 2: LinkMenuListener.openInCurrentTab(tab, src); break;
            case 3: LinkMenuListener.copy(activity, url); break;
            case 4: LinkMenuListener.copy(activity, src); break;
            case 5: LinkMenuListener.download(activity, url); break;
            case 6: LinkMenuListener.download(activity, src); break;
            case 7: LinkMenuListener.share(activity, url); break;
            case 8: LinkMenuListener.watch(activity, url); break;
        }
    }
}
