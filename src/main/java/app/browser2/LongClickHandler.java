/*
 * Handles long presses on the WebView by reading its hit-test result and showing a context menu
 * for the pressed image, link, image link, phone number or email address. For images, phones and
 * emails the data is already in the hit result, so the dialog is built at once. Links and image
 * links need the href, so a Handler subclass is passed to requestFocusNodeHref and builds the
 * dialog when the WebView delivers the Message. Item choices go to listeners from the contextmenu
 * package; the order in which items are added here sets the index each listener receives.
 */
package app.browser2;

import android.app.Activity;
import android.net.MailTo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.promo.PromoHelper;
import contextmenu.EmailMenuListener;
import contextmenu.ImageLinkMenuListener;
import contextmenu.ImageMenuListener;
import contextmenu.LinkMenuListener;
import contextmenu.PhoneMenuListener;
import download.FileNameUtils;
import io.files.PathUtils;
import tabs.ToolbarState;
import util.PhoneUtils;
import util.StringUtils;
import web.urlutil.UrlUtils;

import valnonix.apps.vd.R;

public class LongClickHandler
    implements View.OnLongClickListener
{
    public static final String TAG = LongClickHandler.class.getSimpleName();

    public Activity activity;
    public ToolbarState tab;


    public LongClickHandler(Activity activity, ToolbarState tab) {
        this.activity = activity;
        this.tab = tab;
    }


    @Override
    public boolean onLongClick(View v) {
        WebView w;
        HitTestResult r;
        AlertDialog.Builder builder;

        // The cast assumes this listener is attached only to a WebView; any other view throws
        // ClassCastException.
        w = (WebView)v;
        r = w.getHitTestResult();
        // Returning false leaves the press unconsumed, so the view's default long-press handling
        // still runs.
        if (r == null) {
            return false;
        }
        switch (r.getType()) {
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE: {
                // The hit result does not hold the link URL here, so the WebView is asked to send
                // it in the handler's Message. Returning true consumes the press before that reply
                // arrives.
                w.requestFocusNodeHref(new ImageLinkHandler(activity, tab).obtainMessage());
                return true;
            }
            case HitTestResult.IMAGE_TYPE: {
                String url;
                String title;

                url = r.getExtra();
                // The title falls back from the file name in the URL path, to the page title, to
                // the raw URL, so the dialog never has an empty title while any of these is
                // present.
                title = PathUtils.getFileName(UrlUtils.getPath(url));
                if (title == null || title.isEmpty()) {
                    title = w.getTitle();
                }
                if (title == null || title.isEmpty()) {
                    title = url;
                }
                builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(title);
                // Positions 0 to 4 of this array are the indexes that ImageMenuListener receives.
                builder.setItems(new CharSequence[] {
                        this.activity.getString(R.string.browserViewContainerHandleImageDialogShowImageInNewTab),
                        this.activity.getString(R.string.browserViewContainerHandleImageDialogShowImageInCurrentTab),
                        this.activity.getString(R.string.browserViewContainerHandleImageDialogCopyImageAddress),
                        this.activity.getString(R.string.browserViewContainerHandleImageDialogDownloadImage),
                        this.activity.getString(R.string.browserViewContainerHandleImageDialogShareLink)
                },
                        new ImageMenuListener(
                        this.activity,
                        this.tab,
                        url));
                builder.create().show();
                return true;
            }
            case HitTestResult.SRC_ANCHOR_TYPE: {
                w.requestFocusNodeHref(new LinkHandler(activity, tab).obtainMessage());
                return true;
            }
            case HitTestResult.PHONE_TYPE: {
                String phoneNumber;

                // The decoded number serves as both the dialog title and the PhoneMenuListener
                // argument.
                phoneNumber = PhoneUtils.decodeNumber(r.getExtra());
                builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(phoneNumber);
                builder.setItems(new CharSequence[] {
                        this.activity.getString(R.string.browserViewContainerHandlePhoneDialogCall),
                        this.activity.getString(R.string.browserViewContainerHandlePhoneDialogSendMessage),
                        this.activity.getString(R.string.browserViewContainerHandlePhoneDialogAddToContacts),
                        this.activity.getString(R.string.browserViewContainerHandlePhoneDialogCopyNumber)
                },
                        new PhoneMenuListener(
                        this.activity,
                        phoneNumber));
                builder.create().show();
                return true;
            }
            case HitTestResult.EMAIL_TYPE: {
                String mailTo;

                mailTo = r.getExtra();
                // A bare address is prefixed with mailto: so the title and EmailMenuListener
                // always get the mailto form.
                if (!MailTo.isMailTo(mailTo)) {
                    mailTo = StringUtils.concat("mailto:", mailTo);
                }
                builder = new AlertDialog.Builder(this.activity);
                builder.setTitle(mailTo);
                builder.setItems(new CharSequence[] {
                        this.activity.getString(R.string.browserViewContainerHandleEmailDialogSendMessage),
                        this.activity.getString(R.string.browserViewContainerHandleEmailDialogAddToContacts),
                        this.activity.getString(R.string.browserViewContainerHandleEmailDialogCopyAddress)
                },
                        new EmailMenuListener(
                        this.activity,
                        mailTo));
                builder.create().show();
                return true;
            }
            // Any other hit type, such as unknown content, is left unconsumed.
            default:
                return false;
        }
    }


    /**
     * Base for the handlers that receive the requestFocusNodeHref reply. The activity and tab are
     * held weakly, so a pending Message does not keep them alive. If the activity has been
     * collected when the Message arrives, no menu is shown.
     */
    public static abstract class MenuHandler
        extends Handler
    {
        public WeakReference<Activity> activityRef;
        public WeakReference<ToolbarState> tabRef;


        public MenuHandler(Activity activity, ToolbarState tab) {
            // The handler is bound to the looper from PromoHelper.ensureLooper, and handleMessage
            // and the dialog building run there.
            super(PromoHelper.ensureLooper());

            this.activityRef = new WeakReference<>(activity);
            this.tabRef = new WeakReference<>(tab);
        }


        @Override
        public void handleMessage(Message msg) {
            Activity activity;

            activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            showMenu(msg);
        }


        public abstract void showMenu(Message msg);
    }


    public static class LinkHandler
        extends MenuHandler
    {
        public LinkHandler(Activity activity, ToolbarState tab) {
            super(activity, tab);
        }


        @Override
        public void showMenu(Message msg) {
            Activity activity;
            String title;
            String url;
            ToolbarState tab;
            AlertDialog.Builder builder;
            List<CharSequence> items;
            CharSequence[] itemArray;

            // The reply bundle carries "url" and "title". A missing or empty url shows no dialog,
            // and the "" defaults keep the strings non-null.
            title = msg.getData().getString("title", "");
            url = msg.getData().getString("url", "");
            if (!url.isEmpty()) {
                activity = this.activityRef.get();
                tab = this.tabRef.get();
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(url);
                items = new ArrayList<>(16);

                items.add(activity.getString(R.string.browserViewContainerHandleLinkDialogOpenInNewTab));
                items.add(activity.getString(R.string.browserViewContainerHandleLinkDialogCopyLinkAddress));
                items.add(activity.getString(R.string.browserViewContainerHandleLinkDialogCopyLinkText));
                items.add(activity.getString(R.string.browserViewContainerHandleLinkDialogDownloadLink));
                items.add(activity.getString(R.string.browserViewContainerHandleLinkDialogShareLink));
                // The watch item is added only for video URLs, so it is sixth and last, and index
                // 5 exists only then.
                if (FileNameUtils.isVideoUrl(url)) {
                    items.add(activity.getString(R.string.browserViewContainerHandleLinkDialogWatchLink));
                }
                itemArray = items.toArray(new CharSequence[0]);

                builder.setItems(itemArray, new LinkMenuListener(
                        activity,
                        tab,
                        title,
                        url));
                builder.create().show();
            }
        }
    }


    public static class ImageLinkHandler
        extends MenuHandler
    {
        public ImageLinkHandler(Activity activity, ToolbarState tab) {
            super(activity, tab);
        }


        @Override
        public void showMenu(Message msg) {
            Activity activity;
            String src;
            String url;
            ToolbarState tab;
            AlertDialog.Builder builder;
            List<CharSequence> items;
            CharSequence[] itemArray;

            url = msg.getData().getString("url", "");
            // Besides the link url, an image link's bundle carries "src", the image address, which
            // is passed to ImageLinkMenuListener.
            src = msg.getData().getString("src", "");
            if (!url.isEmpty()) {
                activity = this.activityRef.get();
                tab = this.tabRef.get();
                builder = new AlertDialog.Builder(activity);
                builder.setTitle(url);
                items = new ArrayList<>(16);

                items.add(activity.getString(R.string.browserViewContainerHandleImageLinkDialogOpenInNewTab));
                items.add(activity.getString(R.string.browserViewContainerHandleImageLinkDialogShowImageInNewTab));
                items.add(activity.getString(R.string.browserViewContainerHandleImageLinkDialogShowImageInCurrentTab));
                items.add(activity.getString(R.string.browserViewContainerHandleImageLinkDialogCopyLinkAddress));
                items.add(activity.getString(R.string.browserViewContainerHandleImageLinkDialogCopyImageAddress));
                items.add(activity.getString(R.string.browserViewContainerHandleImageLinkDialogDownloadLink));
                items.add(activity.getString(R.string.browserViewContainerHandleImageLinkDialogDownloadImage));
                items.add(activity.getString(R.string.browserViewContainerHandleImageLinkDialogShareLink));
                // The watch item, ninth and last, is appended only for video link URLs, so index 8
                // exists only then.
                if (FileNameUtils.isVideoUrl(url)) {
                    items.add(activity.getString(R.string.browserViewContainerHandleImageLinkDialogWatchLink));
                }
                itemArray = items.toArray(new CharSequence[0]);

                builder.setItems(itemArray, new ImageLinkMenuListener(
                        activity,
                        tab,
                        src,
                        url));
                builder.create().show();
            }
        }
    }
}
