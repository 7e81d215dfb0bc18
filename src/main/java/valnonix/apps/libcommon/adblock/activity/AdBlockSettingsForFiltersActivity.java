/*
 * Lists the active filter lists and deletes those the user removed when the screen stops. The
 * adapter collects removed entries in hiddenFilters, and onStop hands them to a RemoveFiltersTask
 * on the app executor. An adapter observer calls updateEmptyView, which keeps exactly one of the
 * list and its empty-state view visible.
 */
package valnonix.apps.libcommon.adblock.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adblock.AdBlockComponents;

import adblock2.FilterManager;

import decoration.ItemDecorationWrapper;

import activityhelpers.ActivityMenuHelper;
import activityhelpers.ActivityThemeHelper;

import actionbar.ActionBarHelper;

import core.AppServices;

import base.BaseActivity;

import divider.DividerHelper;

import ratelimit.ExpiringRecord;

import ui.adblock.FilterListAdapter;

import utils.CommonUtils;

import java.util.List;

import valnonix.apps.vd.R;

public class AdBlockSettingsForFiltersActivity extends BaseActivity {
    private static final int ZERO_INDEX = 0;

    //region Fields

    public RecyclerView filterList;
    public FilterListAdapter filterAdapter;
    public View emptyView;
    //endregion

    //region Methods

    public final void updateEmptyView() {
        // Exactly one view is shown: the list when the adapter has at least one item, the empty
        // view when it has none.
        filterList.setVisibility((filterAdapter.getItemCount() > ZERO_INDEX) ? View.VISIBLE : View.GONE);
        emptyView.setVisibility((filterAdapter.getItemCount() == ZERO_INDEX) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adblock_settings_for_filters_activity);
        setSupportActionBar(CommonUtils.inflateToolbar(this));
        ActionBarHelper.configureActionBar(getSupportActionBar());

        ActivityThemeHelper.apply(this);

        filterAdapter = new FilterListAdapter(this);
        final ActiveFilterObserver observer = new ActiveFilterObserver();
        // The observer reads filterList and emptyView, which are only assigned further down, so
        // updateEmptyView is first called once both are found.
        filterAdapter.registerAdapterDataObserver(observer);

        filterList = findViewById(R.id.activeFilterList);
        filterList.setAdapter(filterAdapter);

        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        DividerHelper dividerHelper = new DividerHelper(this);
        filterList.addItemDecoration(new ItemDecorationWrapper(dividerHelper.createDivider(), true));
        emptyView = findViewById(R.id.activeFilterListEmptyView);
        updateEmptyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityThemeHelper.release(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!ActivityMenuHelper.handleOptionsItem(this, item)) return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Deletion waits for onStop, so removed entries stay in storage until the screen leaves
        // the foreground; the adapter's list is passed by reference, not copied.
        List<ExpiringRecord> removedFilters = filterAdapter.hiddenFilters;

        if (removedFilters.size() > 0) {
            new AdBlockComponents();
            // Removal runs off the main thread on the shared executor.
            new FilterManager.RemoveFiltersTask(removedFilters).executeOnExecutor(AppServices.getExecutor());
        }
    }
    //endregion

    //region ActiveFilterObserver class

    public class ActiveFilterObserver extends RecyclerView.AdapterDataObserver {
        /**
         * Only the full onChanged notification is overridden; the item-range callbacks keep
         * RecyclerView's empty defaults, so the empty view refreshes only when the adapter reports
         * a whole-data change.
         */
        @Override
        public void onChanged() {
            updateEmptyView();
        }
    }

    //endregion
}
