/*
 * Applies every change to the search text as a filter on a file list. The query goes to the
 * adapter's searchFilter, the filtered files become the visible items, and the adapter refreshes.
 */
package ui.toolbar;

import android.text.Editable;
import android.text.TextWatcher;

import app.filebrowser.FileListAdapter2;

public class SearchTextWatcher implements TextWatcher {

    public final SearchOverlay searchOverlay;

    public SearchTextWatcher(SearchOverlay searchOverlay) {
        this.searchOverlay = searchOverlay;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        SearchOverlay.SearchOverlayListener listener = searchOverlay.listener;
        String query = s.toString();
        // The listener is the adapter's inner search listener; apply the query to its adapter
        FileListAdapter2 adapter = ((FileListAdapter2.ItemLoadListener) listener).owner;
        adapter.searchFilter.filter(query);
        // This must come after filter(), so that filteredFiles already reflects the new query.
        adapter.visibleItems = adapter.searchFilter.filteredFiles;
        adapter.refresh();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
