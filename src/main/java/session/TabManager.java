/*
 * Pairs each open tab's row with its WebView and shows one tab at a time in the container. The
 * factory must be set before restore or openTab. Changes reach the store only through save: select
 * saves both the tab it leaves and the tab it shows, and onPageChanged saves the edited row.
 * closeTab removes the row directly.
 */
package session;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.download.db.TabIdComparator;
import app.download.db.TabStore;
import browser.ToolbarHidingWebView;
import browser.WebViewFactory;
import database.DeleteWhere;
import model.BrowserTab;
import sync.DatabaseLock;

/**
 * The open tabs, each a row and its WebView; the selected one shows in the container. Rows of
 * normal tabs are saved in the TabStore, private tabs live only here.
 */
public class TabManager {
    public TabStore store;
    public ViewGroup container;
    // Set after construction: the factory itself takes this manager.
    public WebViewFactory factory;
    public List<Tab> tabs = new ArrayList<>();
    public Tab selected;
    /**
     * Next tab id. openTab takes it and advances it, and restore lifts it past every restored id.
     */
    public int nextId;

    public TabManager(TabStore store, ViewGroup container) {
        this.store = store;
        this.container = container;
    }

    public static class Tab {
        public BrowserTab row;
        public ToolbarHidingWebView webView;

        public Tab(BrowserTab row, ToolbarHidingWebView webView) {
            this.row = row;
            this.webView = webView;
        }
    }

    /**
     * Reopens the saved tabs in id order, the selected one in front. Returns false when there
     * were none.
     */
    @SuppressWarnings("unchecked")
    public boolean restore() {
        List<BrowserTab> rows = new ArrayList<>(store.tabs.values());
        Collections.sort(rows, TabIdComparator.INSTANCE);
        Tab front = null;
        for (BrowserTab row : rows) {
            Tab tab = new Tab(row, factory.createWebView(row.url, null, row.incognito));
            tabs.add(tab);
            // For example, rows with ids 2 and 7 leave nextId at 8.
            nextId = Math.max(nextId, row.id + 1);
            // The first row is the fallback, and any later row marked selected replaces it, so the
            // last selected row in id order is the one shown.
            if (row.selected || front == null) {
                front = tab;
            }
        }
        if (front != null) {
            select(front);
        }
        return front != null;
    }

    public Tab openTab(String url, boolean incognito) {
        // A null url is stored as an empty string, while the factory still receives null.
        BrowserTab row = new BrowserTab(nextId++, "", url == null ? "" : url, true, incognito, null, 0);
        Tab tab = new Tab(row, factory.createWebView(url, null, incognito));
        tabs.add(tab);
        select(tab);
        return tab;
    }

    public void select(Tab tab) {
        // Selecting the tab that is already selected skips the pause and the extra save.
        if (selected != null && selected != tab) {
            selected.row.selected = false;
            selected.webView.onPause();
            save(selected);
        }
        selected = tab;
        tab.row.selected = true;
        container.removeAllViews();
        container.addView(tab.webView);
        tab.webView.onResume();
        save(tab);
    }

    public void closeTab(Tab tab) {
        // Taken before removal, so the tab left of the closed one is selected next; when index 0
        // closes, the new first tab is selected.
        int index = tabs.indexOf(tab);
        tabs.remove(tab);
        tab.webView.destroy();
        final int id = tab.row.id;
        synchronized (DatabaseLock.tabLock) {
            store.tabs.remove(id);
            store.writer.enqueue(new DeleteWhere("tabs", "id", id));
        }
        if (tab == selected) {
            // Cleared first so that select does not pause or save the destroyed tab.
            selected = null;
            container.removeAllViews();
            if (!tabs.isEmpty()) {
                select(tabs.get(Math.max(0, index - 1)));
            }
        }
    }

    public Tab findTab(WebView webView) {
        for (Tab tab : tabs) {
            if (tab.webView == webView) {
                return tab;
            }
        }
        return null;
    }

    /**
     * A page of the tab changed its address or title.
     */
    public void onPageChanged(WebView webView, String url, String title) {
        Tab tab = findTab(webView);
        // Views that no tab owns are ignored, and a null url or title keeps the stored value.
        if (tab != null) {
            if (url != null) {
                tab.row.url = url;
            }
            if (title != null) {
                tab.row.title = title;
            }
            save(tab);
        }
    }

    public void save(Tab tab) {
        if (tab.row.incognito) {
            return;
        }
        // The map update and the queued write happen together under the tab lock, as closeTab's
        // delete does.
        synchronized (DatabaseLock.tabLock) {
            store.tabs.put(tab.row.id, tab.row);
            store.writer.enqueue(new TabStore.SaveTabOp(tab.row));
        }
    }
}
