/*
 * Builds the fixed list of start-page shortcuts, each with a title, an icon bitmap and a bare host
 * name. The constructor adds entries in display order. addShortcut keeps an entry only when the
 * device's SDK level is at least the given minimum. Titles come from string resources via
 * MpegDashPlaylistIdSerializer.getString, and icons are decoded from drawables through
 * AdBlockPrefsHolder.context.
 */
package app.download.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import appcontext.AdBlockPrefsHolder;
import valnonix.apps.vd.R;
import model.Shortcut;
import common.MpegDashPlaylistIdSerializer;

public class ShortcutList {

    public List<Shortcut> shortcuts;

    //------------------------------------------------------------------------------

    public ShortcutList() {
        // Capacity 16, well above the seven entries added below.
        shortcuts = new ArrayList<>(16);
        // The first argument is the lowest SDK level at which the entry is shown.
        addShortcut(
                19,
                R.string.browserViewContainerShortCutTitleFacebook,
                R.drawable.browser_start_page_shortcut_icon_facebook,
                "facebook.com");
        addShortcut(
                19,
                R.string.browserViewContainerShortCutTitleInstagram,
                R.drawable.browser_start_page_shortcut_icon_instagram,
                "instagram.com");
        addShortcut(
                20,
                R.string.browserViewContainerShortCutTitleTwitter,
                R.drawable.browser_start_page_shortcut_icon_twitter,
                "mobile.twitter.com");
        addShortcut(
                20,
                R.string.browserViewContainerShortCutTitleTikTok,
                R.drawable.browser_start_page_shortcut_icon_tiktok,
                "tiktok.com");
        addShortcut(
                19,
                R.string.browserViewContainerShortCutTitleVimeo,
                R.drawable.browser_start_page_shortcut_icon_vimeo,
                "vimeo.com");
        addShortcut(
                20,
                R.string.browserViewContainerShortCutTitleDailyMotion,
                R.drawable.browser_start_page_shortcut_icon_dailymotion,
                "dailymotion.com");
        addShortcut(
                19,
                R.string.browserViewContainerShortCutTitleItemFix,
                R.drawable.browser_start_page_shortcut_icon_itemfix,
                "itemfix.com");
    }

    //------------------------------------------------------------------------------

    public final void addShortcut(int minSdkVersion, int titleId, int iconId, String url) {
        // On SDK 19 the three entries marked 20 (Twitter, TikTok, DailyMotion) are skipped,
        // leaving four.
        if (Build.VERSION.SDK_INT >= minSdkVersion) {
            // AdBlockPrefsHolder.context must be set before a ShortcutList is constructed.
            // decodeResource returns null if the resource can't be decoded.
            Bitmap iconBitmap = BitmapFactory.decodeResource(
                    AdBlockPrefsHolder.context.getResources(), iconId);
            Shortcut sc = new Shortcut(
                    MpegDashPlaylistIdSerializer.getString(titleId), iconBitmap, url);
            // A null bitmap from decodeResource is still added with the shortcut.
            shortcuts.add(sc);
        }
    }

}
