/*
 * Drives the browser screen of MasterActivity under Robolectric. The FactoryDownloadFragment from
 * the activity's browserFactory holds the TabManager, the toolbar state, the URL bar and each
 * tab's WebView with its clients. Tests act through the WebView shadows' clients, JsBridge, menu
 * listeners and handlers. They read results from shadows: the last loaded URL, started services
 * and activities, the latest dialog and the clipboard. Work queued on the main looper runs by
 * idling it before assertions, and setUp drains the services started at launch so
 * getNextStartedService returns only the test's own.
 */
package app.browser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import adblock.filter.FilterListParser;
import app.download.ui.FactoryDownloadFragment;
import appcontext.AdBlockPrefsHolder;
import filters.AdBlockFilterStore;
import rules.FilterList;
import browser.ToolbarHidingWebView;
import model.BrowserTab;
import session.TabManager;
import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;
import valnonix.apps.vd.activity.MasterActivity;

/**
 * The browser as the main screen runs it: tabs, the page clients and bridge, menus, downloads,
 * the URL bar and the toolbar.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    MasterActivity activity;
    FactoryDownloadFragment browser;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the browser fragment and
        // its first tab exist.
        activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        browser = (FactoryDownloadFragment) activity.browserFactory.getInstance();
        // The app's start sends its own service commands first.
        while (shadowOf(activity.getApplication()).getNextStartedService() != null) {
        }
    }

    /**
     * Returns the URL of the view's last loadUrl call, as the shadow records it.
     */
    String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    ToolbarHidingWebView current() {
        // Returns the WebView of the tab TabManager has selected; opening or closing a tab changes
        // it.
        return browser.tabs.selected.webView;
    }

    @Test
    public void opensPagesInNormalAndPrivateTabs() {
        // openTab loads the URL and selects the new tab. A normal tab keeps DOM storage and is
        // written to the tab store under its row id.
        TabManager.Tab normal = browser.tabs.openTab("http://127.0.0.1/a", false);
        assertEquals("http://127.0.0.1/a", loaded(normal.webView));
        assertTrue(normal.webView.getSettings().getDomStorageEnabled());
        assertTrue(browser.tabs.store.tabs.containsKey(normal.row.id));

        TabManager.Tab incognito = browser.tabs.openTab("http://127.0.0.1/b", true);
        assertFalse(incognito.webView.getSettings().getDomStorageEnabled());
        // Private tabs also bypass the HTTP cache.
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, incognito.webView.getSettings().getCacheMode());
        // Private tabs are not written to the tab store; the one shown is the new tab.
        assertFalse(browser.tabs.store.tabs.containsKey(incognito.row.id));
        assertEquals(incognito, browser.tabs.selected);
        // Opening the private tab cleared the selected flag on the stored normal tab.
        assertFalse(browser.tabs.store.tabs.get(normal.row.id).selected);

        // A page start keeps its address in the tab and shows it in the URL bar.
        shadowOf(normal.webView).getWebViewClient().onPageStarted(normal.webView, "http://127.0.0.1/c", null);
        assertEquals("http://127.0.0.1/c", normal.row.url);

        browser.tabs.closeTab(incognito);
        // Closing the shown tab hands the selection back to the remaining one.
        assertEquals(normal, browser.tabs.selected);
    }

    @Test
    public void mediaFoundByTheBridgeIsOfferedForDownload() {
        // The trackers are null here, since the media callbacks exercised below do not need them.
        JsBridge bridge = new JsBridge(current(), browser.toolbarState, null, null, null);
        // A playlist is preferred to a plain video; a URL that is not http(s) is never offered.
        bridge.videosReady("[\"ftp://127.0.0.1/x.m3u8\", \"http://127.0.0.1/v.mp4\", \"http://127.0.0.1/live.m3u8\"]");
        bridge.audiosReady("[\"ftp://127.0.0.1/x.mp3\"]");
        bridge.audioReady("http://127.0.0.1/song.mp3");
        bridge.videoReady("ftp://127.0.0.1/x.mp4");
        // Idling the main looper runs what the bridge callbacks queued there, before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Of the three videos the ftp one is dropped and the m3u8 wins over the mp4. That leaves
        // one video and one audio, in arrival order.
        assertEquals(2, browser.toolbarState.mediaUrls.size());
        assertEquals("http://127.0.0.1/live.m3u8", browser.toolbarState.mediaUrls.get(0));
        assertEquals("http://127.0.0.1/song.mp3", browser.toolbarState.mediaUrls.get(1));
        assertTrue(browser.toolbarState.mediaOffer.isShownOrQueued());

        // The offer's action hands the newest one to the download manager.
        browser.toolbarState.mediaOffer.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // The download request reaches the service with a file path named after the last URL in
        // the list.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertTrue(started.getStringExtra("FILEPATH_PARAM").endsWith("song.mp3"));

        // A tab that is not shown offers nothing.
        JsBridge hidden = new JsBridge(current(), browser.toolbarState, null, null, null);
        // Opening a tab moves the selection, so the bridge built on the old current tab now
        // belongs to a hidden tab.
        browser.tabs.openTab("http://127.0.0.1/b", false);
        hidden.videoReady("http://127.0.0.1/hidden.mp4");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(browser.toolbarState.mediaUrls.contains("http://127.0.0.1/hidden.mp4"));
    }

    @Test
    public void pageDownloadGoesToTheDownloadManagerWithTheHeaderName() {
        // The content-disposition name, with its quotes removed and its space kept, becomes the
        // file name, and the call starts a DOWNLOAD_START_REQ service.
        FileDownloadListener listener = new FileDownloadListener(activity);
        listener.onDownloadStart("http://127.0.0.1/get?id=1", "ua", "attachment; filename=\"my clip.mp4\"", "video/mp4", 10);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("DOWNLOAD_START_REQ", started.getAction());
        assertTrue(started.getStringExtra("FILEPATH_PARAM").endsWith("/my clip.mp4"));
        // A name with a path in it is refused; pages that are not web pages start nothing.
        listener.onDownloadStart("http://127.0.0.1/dir/file.zip", "ua", "attachment; filename=\"../x.zip\"", null, 1);
        // With the "../x.zip" name refused, the file name comes from the URL's last path segment.
        assertTrue(shadowOf(activity.getApplication()).getNextStartedService().getStringExtra("FILEPATH_PARAM").endsWith("file.zip"));
        listener.onDownloadStart("file:///sdcard/a.mp4", "ua", null, null, 1);
        // A file: URL starts no service, so the queue stays empty.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void adRequestsAreBlockedAndAdElementsHidden() {
        // Requests are blocked only while adBlockEnable is on.
        AdBlockPrefsHolder.prefs.edit().putBoolean("adBlockEnable", true).commit();
        FilterList list = new FilterListParser().parseFilterList("http://127.0.0.1/list.txt",
                "[Adblock Plus 2.0]\n||ads.example^\n127.0.0.1##.banner\n127.0.0.1#@#.keep\n##.keep\n", 0);
        AdBlockFilterStore store = AdBlockFilterStore.getInstance();
        // The list goes straight into the shared engine, and refresh follows the change. The
        // finally block removes the list and refreshes again, so later tests see the engine
        // without it.
        store.engine.add(list);
        store.engine.refresh("test");
        try {
            WebViewClient client = shadowOf(current()).getWebViewClient();
            // The page start comes first, as in a real load, before any request is intercepted.
            client.onPageStarted(current(), "http://127.0.0.1/page", null);
            // A blocked request gets a non-null response in place of the real one, while null lets
            // the WebView load the resource itself.
            assertNotNull(client.shouldInterceptRequest(current(), request("http://ads.example/a.js")));
            assertNull(client.shouldInterceptRequest(current(), request("http://127.0.0.1/app.js")));

            // The page scripts run on load and ask the bridge for what to hide.
            client.onPageFinished(current(), "http://127.0.0.1/page");
            // The last script evaluated on the page after it finishes loading is
            // PageInfoTracker.SCRIPT.
            assertEquals(tracking.PageInfoTracker.SCRIPT, shadowOf(current()).getLastEvaluatedJavascript());
            JsBridge bridge = new JsBridge(current(), browser.toolbarState, new tracking.PageHistoryTracker(),
                    new tracking.PageMetaTracker(), new tracking.PageInfoTracker());
            assertEquals("[\".banner\"]", bridge.getElementHidingSelectors("http://127.0.0.1/page"));
            assertEquals("[\".keep\"]", bridge.getElementHidingExceptionSelectors("http://127.0.0.1/page"));
            assertEquals("[]", bridge.getElementHidingSelectors("file:///sdcard/page.html"));
            assertFalse(bridge.isSelectorHidingInjectAlreadyDone("http://127.0.0.1/page"));
            // The inject-done mark is kept per page URL, so a repeat injection for that page can
            // be skipped.
            bridge.onSelectorHidingInjectDone("http://127.0.0.1/page");
            assertTrue(bridge.isSelectorHidingInjectAlreadyDone("http://127.0.0.1/page"));
            // The service-worker check matches the mobile.twitter.com host, not any host that
            // merely contains "twitter.com".
            assertTrue(bridge.shouldRemoveServiceWorkerOnPage("https://mobile.twitter.com/home"));
            assertFalse(bridge.shouldRemoveServiceWorkerOnPage("https://nottwitter.com/"));

        } finally {
            store.engine.filterLists.remove(list);
            store.engine.refresh("test");
        }
    }

    /**
     * Builds a subresource request with an empty header map for shouldInterceptRequest.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    AlertDialog latestDialog() {
        // Returns the dialog shown most recently; the cast fails if it is not an AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return (AlertDialog) dialog;
    }

    void clickItem(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // Passes a freshly built row view and uses the position as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void linkMenuListsItsActionsAndRunsThem() {
        // The handler reads the url and title from the message's data bundle. Sending the message
        // and idling the main looper shows the link menu.
        Message msg = new LongClickHandler.LinkHandler(activity, browser.toolbarState).obtainMessage();
        Bundle data = new Bundle();
        data.putString("url", "http://127.0.0.1/movie.mp4");
        data.putString("title", "Movie");
        msg.setData(data);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = latestDialog();
        // Video links get the watch entry as the sixth item.
        assertEquals(6, dialog.getListView().getAdapter().getCount());

        int before = browser.tabs.tabs.size();
        // Item 0 opens the link in a new tab, which becomes current and loads the link.
        clickItem(dialog, 0);
        assertEquals(before + 1, browser.tabs.tabs.size());
        assertEquals("http://127.0.0.1/movie.mp4", loaded(current()));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The listeners are called with the position directly. Item 2 copies the link's title to
        // the clipboard, and item 5 starts VideoPlayerActivity with the link as its data.
        new contextmenu.LinkMenuListener(activity, browser.toolbarState, "Movie", "http://127.0.0.1/movie.mp4").onClick(dialog, 2);
        assertEquals("Movie", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        new contextmenu.LinkMenuListener(activity, browser.toolbarState, "Movie", "http://127.0.0.1/movie.mp4").onClick(dialog, 5);
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(Uri.parse("http://127.0.0.1/movie.mp4"), watch.getData());

        // For an image, item 1 loads the image in the current tab; for an image link, item 4
        // copies the image address.
        new contextmenu.ImageMenuListener(activity, browser.toolbarState, "http://127.0.0.1/i.png").onClick(dialog, 1);
        assertEquals("http://127.0.0.1/i.png", loaded(current()));
        new contextmenu.ImageLinkMenuListener(activity, browser.toolbarState, "http://127.0.0.1/i.png", "http://127.0.0.1/p").onClick(dialog, 4);
        assertEquals("http://127.0.0.1/i.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // A long press on a phone number: its menu, and the first action dials it.
        shadowOf(current()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.PHONE_TYPE, "tel:%2B123"));
        // The long press returns true after showing a four-item phone menu. Its first action dials
        // the number with %2B decoded to "+".
        assertTrue(shadowOf(current()).getOnLongClickListener().onLongClick(current()));
        AlertDialog phone = latestDialog();
        assertEquals(4, phone.getListView().getAdapter().getCount());
        clickItem(phone, 0);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+123", dial.getDataString());
        // Item 2 of the email menu copies the address without its mailto: prefix.
        new contextmenu.EmailMenuListener(activity, "mailto:a@b.org").onClick(dialog, 2);
        assertEquals("a@b.org", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void popupWindowOpensInANewTabAfterConfirming() {
        WebChromeClient client = shadowOf(current()).getWebChromeClient();
        List<Message> delivered = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                delivered.add(msg);
            }
        };
        WebView.WebViewTransport transport = current().new WebViewTransport();
        // The transport travels as the message's obj; the client fills it with the new tab's
        // WebView and sends the message.
        Message msg = handler.obtainMessage(1, transport);
        int before = browser.tabs.tabs.size();
        // onCreateWindow returns true and asks for confirmation; pressing the positive button then
        // opens the tab.
        assertTrue(client.onCreateWindow(current(), false, true, msg));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, browser.tabs.tabs.size());
        assertEquals(current(), transport.getWebView());
        // After idling, the new tab is current, its WebView sits in the transport, and the handler
        // got the message exactly once.
        assertEquals(1, delivered.size());
    }

    /**
     * The platform's result parsing needs a real WebView: the chosen file's address is enough.
     */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // Any other result code, or a null Intent, yields null.
            return resultCode == android.app.Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileUploadHandsTheChosenFileToThePage() {
        WebChromeClient client = shadowOf(current()).getWebChromeClient();
        // Holds what the page callback receives.
        Uri[][] result = new Uri[1][];
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // Returning true means the client took the callback and started the chooser Intent from
        // params.createIntent() for a result.
        assertTrue(client.onShowFileChooser(current(), value -> result[0] = value, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        // Delivering RESULT_OK with a content URI runs the shadowed parseResult, whose one-element
        // array reaches the callback.
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertEquals(Uri.parse("content://x/1"), result[0][0]);
    }

    @Test
    public void toolbarHidesOnScrollAndShowsAgain() {
        ToolbarHidingTouchListener hider = current().toolbarHider;
        long t = SystemClock.uptimeMillis();
        // A down event at y 500 followed by a move to y 300 is a 200 px upward drag. That drag
        // hides the toolbar with an animation, and dragging back to 500 shows it again.
        hider.onTouch(current(), MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 500, 0));
        hider.onTouch(current(), MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 300, 0));
        assertTrue(hider.hidden);
        assertNotNull(activity.getToolbarContainer().getAnimation());
        hider.onTouch(current(), MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 500, 0));
        assertFalse(hider.hidden);
        // A paused page does not move the toolbar; resuming shows it.
        hider.onTouch(current(), MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 100, 0));
        // After onPause the move back to 500 is ignored, leaving the toolbar hidden; onResume
        // shows it.
        current().onPause();
        hider.onTouch(current(), MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 500, 0));
        assertTrue(hider.hidden);
        current().onResume();
        assertFalse(hider.hidden);
    }

    void type(String text) {
        // Sets the URL bar text and sends only an ENTER key-down, which is enough to submit it.
        browser.urlEdit.setText(text);
        browser.urlEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void urlBarOpensAddressesAndSearchesWithTheChosenEngine() {
        // A dotted address without a scheme gets one added; which scheme is not asserted.
        type("127.0.0.1.example/page");
        assertTrue(loaded(current()).endsWith("://127.0.0.1.example/page"));
        type("http://127.0.0.1/x");
        assertEquals("http://127.0.0.1/x", loaded(current()));
        // Text with a space is searched: the words go into the query with '+' for the space, on
        // Google until the settings store names another engine.
        type("funny cats");
        assertEquals("https://www.google.com/search?q=funny+cats", loaded(current()));
        activity.settingsStore.setSearchEngine("duckduckgo");
        type("funny cats");
        assertEquals("https://duckduckgo.com/?q=funny+cats", loaded(current()));
    }

    @Test
    public void locationPromptAsksOnceAndRemembersTheAnswer() {
        WebChromeClient client = shadowOf(current()).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        // Records origin, allow and retain for each answer the client gives.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        // The first origin is allowed and the second denied, and both answers are remembered.
        client.onGeolocationPermissionsShowPrompt("http://127.0.0.1", callback);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        client.onGeolocationPermissionsShowPrompt("http://127.0.0.2", callback);
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Asking again for either origin shows no new dialog; the callback gets the remembered
        // answer at once, with retain true each time.
        Dialog shown = ShadowDialog.getLatestDialog();
        client.onGeolocationPermissionsShowPrompt("http://127.0.0.1", callback);
        client.onGeolocationPermissionsShowPrompt("http://127.0.0.2", callback);
        assertEquals(shown, ShadowDialog.getLatestDialog());
        assertEquals("[http://127.0.0.1 true true, http://127.0.0.2 false true, http://127.0.0.1 true true, http://127.0.0.2 false true]", answers.toString());
    }
}
