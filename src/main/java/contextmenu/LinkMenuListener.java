/*
 * Handles the long-press dialog of a plain link and holds the static actions that the email, phone
 * and image menus call. Each dialog index maps to one action on the link URL, except that index 2
 * copies the link's visible text.
 */
package contextmenu;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import download.FileNameUtils;
import downloader.DownloadStarter;
import tabs.ToolbarState;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;

/**
 * The long-press menu of a link: 0 open in new tab, 1 copy link, 2 copy link text, 3 download,
 * 4 share, 5 watch (video links only). The static actions serve the other menus too.
 */
public class LinkMenuListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final ToolbarState tab;
    public final String title;
    public final String url;

    public LinkMenuListener(Activity activity, ToolbarState tab, String title, String url) {
        this.activity = activity;
        this.tab = tab;
        this.title = title;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0: openInNewTab(tab, url); break;
            case 1: copy(activity, url); break;
            // The title is the text shown for the link, not its address.
            case 2: copy(activity, title); break;
            case 3: download(activity, url); break;
            case 4: share(activity, url); break;
            case 5: watch(activity, url); break;
        }
    }

    // The tab is held weakly by the menu and may be gone.
    public static void openInNewTab(ToolbarState tab, String url) {
        if (tab != null) {
            tab.openInNewTab(url);
        }
    }

    public static void openInCurrentTab(ToolbarState tab, String url) {
        if (tab != null) {
            tab.openInCurrentTab(url);
        }
    }

    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text doubles as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static void download(Activity activity, String url) {
        // The file name is derived from the URL.
        DownloadStarter.start(activity, FileNameUtils.resolveFileName(url), new HttpRequest(url), null);
    }

    public static void share(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    public static void watch(Activity activity, String url) {
        // setClass makes the intent explicit, so the URL always opens in the app's own player
        // rather than an outside one.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(activity, VideoPlayerActivity.class));
    }

    public static void startActivity(Activity activity, Intent intent) {
        try {
            // ActivityNotFoundException is caught, so an action with no handler on the device
            // simply does nothing.
            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // No app on the device handles it.
        }
    }
}
