/*
 * Hooks one tab's WebView into the app. Progress past half way and page titles go to the
 * interceptor chain and the toolbar. A page's request for a new window opens a confirm dialog
 * whose approval creates a tab. File inputs launch a picker through the activity. Location
 * requests are answered from stored per-site choices or by asking the user, and
 * RememberingCallback can save that answer.
 */
package app.browser2;

import android.net.Uri;
import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.filepicker.ConfirmClickListener;
import dialogs.DialogBuilderHelper;
import intercept.ResourceInterceptorChain;
import session.SettingsHolder;
import session.TabManager;
import settings.SettingsStore;
import tabs.ToolbarState;
import ui.adblock.CallbackClickListener;
import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.MasterActivity;

/**
 * A tab's browser-side client: page progress and titles, pop-up windows (after the user agrees),
 * file uploads and the location prompt.
 */
public class CustomChromeClient extends WebChromeClient {
    /**
     * Request code under which the activity launches the file picker, so its result reaches the
     * FileChooserResultListener.
     */
    public static final int FILE_CHOOSER_REQUEST = 7001;

    public MasterActivity activity;
    public ToolbarState toolbarState;
    public ResourceInterceptorChain chain;
    public TabManager tabs;
    public SettingsStore store;

    public CustomChromeClient(MasterActivity activity, ToolbarState toolbarState, SettingsHolder settings,
                              ResourceInterceptorChain chain, TabManager tabs, SettingsStore store) {
        this.activity = activity;
        this.toolbarState = toolbarState;
        this.chain = chain;
        this.tabs = tabs;
        this.store = store;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The page's document exists from about half way; its scripts run once per page.
        if (newProgress >= 50) {
            chain.onPageEvent(view, view.getUrl());
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        toolbarState.onTitleChanged(view, title);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The result message goes with the dialog's confirm listener; the cancel button does
        // nothing, so the message is never sent and no window opens.
        DialogBuilderHelper.createConfirmDialog(activity, -1, activity.getString(R.string.browserPopupDialogTitle),
                activity.getString(R.string.browserPopupDialogMessage), activity.getString(R.string.openButton),
                activity.getString(R.string.cancelButton), new DialogClickListener(this, resultMsg),
                new DialogBuilderHelper.DialogNoOpListener()).show();
        // Returning true tells the WebView that a window is coming, even though the user has not
        // answered yet.
        return true;
    }

    /**
     * The pop-up opens in a new tab, private when the tab it comes from is.
     */
    public void onDialogConfirmed(Message msg) {
        // With no selected tab the pop-up opens as a normal tab.
        TabManager.Tab tab = tabs.openTab(null, tabs.selected != null && tabs.selected.row.incognito);
        ((WebView.WebViewTransport) msg.obj).setWebView(tab.webView);
        // The new WebView must be placed in the transport before the message is sent, because
        // sending it hands that WebView back to the page that asked.
        msg.sendToTarget();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        activity.launch(params.createIntent(), FILE_CHOOSER_REQUEST,
                new FileChooserResultListener(filePathCallback));
        // Returning true commits to calling filePathCallback later, and the result listener holds
        // it for that.
        return true;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Boolean answer = store.getGeolocation(origin);
        if (answer != null) {
            // A stored answer is given without a prompt, with retain set to true.
            callback.invoke(origin, answer, true);
            return;
        }
        // Both the allow and the deny listener get the wrapper, so whichever button is pressed,
        // the answer passes through the code that can store it.
        RememberingCallback remembering = new RememberingCallback(store, callback);
        DialogBuilderHelper.createConfirmDialog(activity, -1, activity.getString(R.string.browserGeolocationDialogTitle),
                activity.getString(R.string.browserGeolocationDialogMessage, origin), activity.getString(R.string.allowButton),
                activity.getString(R.string.denyButton), new ConfirmClickListener(remembering, origin),
                new CallbackClickListener(remembering, origin)).show();
    }

    /**
     * Keeps the user's answer for the site, so the next visit is not asked again.
     */
    public static class RememberingCallback implements GeolocationPermissions.Callback {
        public final SettingsStore store;
        public final GeolocationPermissions.Callback callback;

        public RememberingCallback(SettingsStore store, GeolocationPermissions.Callback callback) {
            this.store = store;
            this.callback = callback;
        }

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            // Only answers the prompt asked to keep are written; every answer still reaches the
            // WebView's callback.
            if (retain) {
                store.setGeolocation(origin, allow);
            }
            callback.invoke(origin, allow, retain);
        }
    }
}
