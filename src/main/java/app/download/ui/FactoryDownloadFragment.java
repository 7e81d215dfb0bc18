/*
 * Builds the browser screen: a page area fed by a TabManager, a WebViewFactory wired to a
 * ToolbarState, an ad banner row below, and an address field that sits in the shared toolbar only
 * while resumed. Typed text goes through openTyped, which turns it into an address or a search URL
 * for the engine named in the settings store and opens it in the current tab. Each text change
 * asks that engine for suggestions, and a reply is shown only if it still matches the field.
 * onCreateView must run before the lifecycle and menu methods, since they read tabs and urlEdit.
 */
package app.download.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adblock.Priority;
import app.ads.BrowserNativeBannerLayout;
import app.download.db.TabStore;
import app.prefs.KeyValueStore;
import app.search.AskSearchEngine;
import app.search.BaiduSearchEngine;
import app.search.BingSearchEngine;
import app.search.DuckDuckGoSearchEngine;
import app.search.GoogleSearchEngine;
import app.search.YahooSearchEngine;
import app.search.YandexSearchEngine;
import browser.WebViewFactory;
import fragment.BaseFragment;
import session.SettingsHolder;
import session.TabManager;
import settings.SettingsStore;
import tabs.ToolbarState;
import ui.toolbar.ToolbarController;
import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.MasterActivity;
import valnonix.apps.vd.viewcontainer.internal.webbrowser.urledit.UrlEdit;
import web.urlutil.UrlUtils;

/**
 * The web browser section of the main screen: the tabs' pages, and the address field in the
 * toolbar, which opens typed addresses or searches with the chosen engine and suggests as it is
 * typed.
 */
public class FactoryDownloadFragment extends BaseFragment {
    public ToolbarController toolbarController;
    public SettingsStore store;
    /**
     * Insertion order is kept, so the engine dialog lists names in the order they are put in the
     * constructor; the keys are the names stored in settings.
     */
    public Map<String, KeyValueStore> engines = new LinkedHashMap<>();
    public FrameLayout pages;
    // The pages with the browser's ad banner below them.
    public LinearLayout root;
    public UrlEdit urlEdit;
    public TabManager tabs;
    public ToolbarState toolbarState;
    public ListPopupWindow suggestions;

    public FactoryDownloadFragment(ToolbarController toolbarController, SettingsStore store) {
        this.toolbarController = toolbarController;
        this.store = store;
        // A single Priority instance is handed to every engine.
        Priority host = new Priority(0);
        engines.put("google", new GoogleSearchEngine(host));
        engines.put("bing", new BingSearchEngine(host));
        engines.put("duckduckgo", new DuckDuckGoSearchEngine(host));
        engines.put("yahoo", new YahooSearchEngine(host));
        engines.put("ask", new AskSearchEngine(host));
        engines.put("yandex", new YandexSearchEngine(host));
        engines.put("baidu", new BaiduSearchEngine(host));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        pages = new FrameLayout(activity);
        // Passing the toolbar as parent with attachToRoot false gives the field the toolbar's
        // layout params without adding it; onResume adds it.
        urlEdit = (UrlEdit) inflater.inflate(R.layout.browser_url_edit, toolbarController.toolbar, false);
        tabs = new TabManager(new TabStore(), pages);
        toolbarState = new ToolbarState(activity, tabs, pages);
        toolbarState.urlEdit = urlEdit;
        tabs.factory = new WebViewFactory((MasterActivity) activity, toolbarState, new SettingsHolder(), tabs, store);
        urlEdit.addKeyListener(this::openTyped);
        urlEdit.addTextChangedListener(new SuggestionWatcher());
        suggestions = new ListPopupWindow(activity);
        suggestions.setAnchorView(urlEdit);
        // When no saved tabs come back, one normal tab opens so there is always a page to show.
        if (!tabs.restore()) {
            tabs.openTab(null, false);
        }
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the pages take all the height the banner leaves.
        root.addView(pages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // the banner shows once an ad is in it
        FrameLayout banner = new FrameLayout(activity);
        banner.setVisibility(View.GONE);
        root.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        new BrowserNativeBannerLayout(banner).load();
        return root;
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field joins the toolbar only while this screen is resumed; onPause removes all
        // custom views, so other screens don't show it.
        toolbarController.addCustomView(urlEdit, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (tabs.selected != null) {
            // Only the selected tab's WebView is resumed or paused here.
            tabs.selected.webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        toolbarController.removeCustomViews();
        if (tabs.selected != null) {
            tabs.selected.webView.onPause();
        }
    }

    public KeyValueStore getEngine() {
        // An unknown or missing name falls back to google: a stored "bing" gives the Bing engine,
        // a stored "foo" gives the Google one.
        KeyValueStore engine = engines.get(store.getSearchEngine());
        return engine != null ? engine : engines.get("google");
    }

    /**
     * A web address opens as it is, a bare host name as a web address, anything else is searched.
     */
    public String toUrl(String text) {
        text = text.trim();
        if (UrlUtils.isHttpOrHttps(text) || text.startsWith("about:") || text.startsWith("file:") || text.startsWith("data:")) {
            return text;
        }
        // Examples: "example.com" gains a scheme; "my cat", "localhost" (no dot), ".com" (dot
        // first) and "site." (dot last) all become searches.
        if (!text.contains(" ") && text.indexOf('.') > 0 && !text.endsWith(".")) {
            return UrlUtils.withScheme(text);
        }
        return getEngine().getSearchUrl(text);
    }

    public void openTyped(String text) {
        // Blank or whitespace-only input does nothing, so an empty field never turns into a
        // search.
        if (text.trim().isEmpty()) {
            return;
        }
        // The popup closes before navigating, whether the text came from the field or a tapped
        // suggestion.
        suggestions.dismiss();
        toolbarState.openInCurrentTab(toUrl(text));
    }

    /**
     * Asks the engine for suggestions for each text the user types (not for addresses the
     * browser shows) and lists them under the field.
     */
    public class SuggestionWatcher implements TextWatcher, KeyValueStore.Listener {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each change sends a request; an emptied field closes the popup instead of asking.
            String text = s.toString().trim();
            if (text.isEmpty()) {
                suggestions.dismiss();
            } else {
                getEngine().requestSuggestions(text, this);
            }
        }

        @Override
        public void onSuggestions(String key, List<String> values) {
            // An answer for text that has changed since is out of date.
            if (!key.equals(urlEdit.getText().toString().trim()) || values.isEmpty() || getActivity() == null) {
                return;
            }
            suggestions.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, values));
            // A tapped suggestion is treated like typed text, so it may become an address or a
            // search.
            suggestions.setOnItemClickListener((parent, view, position, id) -> openTyped(values.get(position)));
            suggestions.show();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back walks the selected tab's history first; false lets the caller handle back when
        // there is none.
        if (tabs.selected != null && tabs.selected.webView.canGoBack()) {
            tabs.selected.webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.browser_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.browserNewTab) {
            tabs.openTab(null, false);
        } else if (id == R.id.browserNewPrivateTab) {
            tabs.openTab(null, true);
        } else if (id == R.id.browserCloseTab) {
            if (tabs.selected != null) {
                tabs.closeTab(tabs.selected);
            }
            // Closing the last tab opens a fresh one, so the screen is never left without a tab.
            if (tabs.tabs.isEmpty()) {
                tabs.openTab(null, false);
            }
        } else if (id == R.id.browserSearchEngine) {
            final String[] names = engines.keySet().toArray(new String[0]);
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.browserSearchEngine)
                    .setSingleChoiceItems(names, Arrays.asList(names).indexOf(store.getSearchEngine()), (dialog, which) -> {
                        // The choice is saved at once; getEngine reads it on the next search or
                        // suggestion.
                        store.setSearchEngine(names[which]);
                        dialog.dismiss();
                    })
                    .show();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // tabs is null if the view was never created; every tab's WebView is destroyed, not just
        // the selected one.
        if (tabs != null) {
            for (TabManager.Tab tab : tabs.tabs) {
                tab.webView.destroy();
            }
        }
    }
}
