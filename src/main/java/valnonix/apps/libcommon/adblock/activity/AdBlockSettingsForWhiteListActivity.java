/*
 * Shows the whitelisted hosts, lets the user add one through a dialog, and broadcasts each host
 * whose state changed when the screen stops. The adapter keeps the starting hostnames and the
 * currently visibleHostnames, and onStop diffs the two. The add dialog is prefilled with the host
 * of the URL carried by the launching intent, unless the whitelist store already holds that host.
 * Input handling is passed to WhitelistShowListener once the dialog shows. An adapter observer
 * switches between the list and its empty view.
 */
package valnonix.apps.libcommon.adblock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adblock.WhitelistShowListener;

import app.download.db.WhitelistStore;

import app.ui.drawable.ErrorClearingWatcher;

import dialogs.DialogBuilder;
import dialogs.DialogBuilderHelper;

import activityhelpers.ActivityMenuHelper;
import activityhelpers.ActivityThemeHelper;

import actionbar.ActionBarHelper;

import core.DownloadPartSerializer;
import core.AppServices;

import com.google.android.material.textfield.TextInputLayout;

import base.BaseActivity;

import db.dao.DaoRegistry;

import ui.adblock.WhitelistAdapter;

import utils.CommonUtils;

import web.urlutil.UrlUtils;

import filterlistui.FilterListUpdateClickListener;

import sync.DatabaseLock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import valnonix.apps.vd.R;

import appcontext.AdBlockPrefsHolder;

public class AdBlockSettingsForWhiteListActivity extends BaseActivity {
    private static final int ZERO_INDEX = 0;

    //region Fields

    public RecyclerView hostList;
    public WhitelistAdapter hostAdapter;
    public View emptyView;
    //endregion

    //region Methods

    public final void updateEmptyView() {
        // Exactly one view is shown: the host list when the adapter has items, the empty view when
        // it has none.
        hostList.setVisibility((hostAdapter.getItemCount() > ZERO_INDEX) ? View.VISIBLE : View.GONE);
        emptyView.setVisibility((hostAdapter.getItemCount() == ZERO_INDEX) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adblock_settings_for_whitelist_activity);
        setSupportActionBar(CommonUtils.inflateToolbar(this));
        ActionBarHelper.configureActionBar(getSupportActionBar());

        ActivityThemeHelper.apply(this);
        // The click listener reads hostAdapter only when clicked, after onCreate has assigned it.
        findViewById(R.id.addButton).setOnClickListener(new AddHostClickListener());

        hostAdapter = new WhitelistAdapter();
        final HostListObserver observer = new HostListObserver();
        hostAdapter.registerAdapterDataObserver(observer);

        hostList = findViewById(R.id.hostList);
        hostList.setAdapter(hostAdapter);
        hostList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        emptyView = findViewById(R.id.hostListEmptyView);
        updateEmptyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityThemeHelper.release(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!ActivityMenuHelper.handleOptionsItem(this, item))
            return super.onOptionsItemSelected(item);

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Copying into new sets keeps the diff below from changing the adapter's own collections.
        Set<String> initialHosts = new HashSet<>(hostAdapter.hostnames);
        Set<String> currentHosts = new HashSet<>(hostAdapter.visibleHostnames);

        // Hosts that were removed plus hosts that were added
        Set<String> removedHosts;
        if (initialHosts instanceof TreeSet) {
            removedHosts = new TreeSet<>(initialHosts);
        } else {
            removedHosts = new HashSet<>(initialHosts);
        }
        // removedHosts is the starting set minus the current one. For example, starting with
        // {a.com, b.com} and ending with {b.com, c.com} leaves {a.com}.
        removedHosts.removeAll(currentHosts);

        Set<String> addedHosts;
        if (currentHosts instanceof TreeSet) {
            addedHosts = new TreeSet<>(currentHosts);
        } else {
            addedHosts = new HashSet<>(currentHosts);
        }
        // addedHosts is the current set minus the starting one; in the same example it is {c.com}.
        addedHosts.removeAll(initialHosts);

        Set<String> changedHosts;
        if (removedHosts instanceof TreeSet) {
            changedHosts = new TreeSet<>(removedHosts);
        } else {
            changedHosts = new HashSet<>(removedHosts);
        }
        // The union gives the hosts whose state changed, {a.com, c.com} in the example; b.com,
        // present both before and after, is not broadcast.
        changedHosts.addAll(addedHosts);

        // One broadcast is sent per changed host, in the set's iteration order, which is not
        // defined. The action and extra key strings must match the receivers.
        for (String hostname : new ArrayList<>(changedHosts)) {
            Intent intent = new Intent("ADBLOCK_WHITE_LIST_MODIFIED_MSG");
            intent.putExtra("ADBLOCK_WHITE_LIST_MODIFIED_MSG_HOSTNAME_PARAM", hostname);
            // The broadcast goes through AdBlockPrefsHolder.context rather than this activity.
            AdBlockPrefsHolder.context.sendBroadcast(intent);
        }
    }
    //endregion

    //region AddHostClickListener class

    public class AddHostClickListener implements View.OnClickListener {
        public WhitelistAdapter getAdapter() {
            return hostAdapter;
        }

        @Override
        public void onClick(View v) {
            // The helper is built from this click listener and passed on to WhitelistShowListener
            // together with the dialog's views.
            final FilterListUpdateClickListener helper = new FilterListUpdateClickListener(this);
            final Activity activity = AdBlockSettingsForWhiteListActivity.this;
            String pageHost = UrlUtils.getHost(DownloadPartSerializer.getUrlFromIntent(activity.getIntent()));
            // Throws NullPointerException if the app container is not set, before the whitelist
            // DAO is fetched.
            Objects.requireNonNull(AppServices.getAppContainer());
            WhitelistStore whitelistStore = DaoRegistry.getAdblockWhitelistDao();
            String host;

            // A host that is already whitelisted is not offered again
            synchronized (DatabaseLock.lock) {
                // The lookup runs under DatabaseLock.lock. A page host already in allowedDomains
                // yields an empty field; for example, an already allowed example.org is not
                // offered again.
                host = whitelistStore.allowedDomains.contains(pageHost) ? "" : pageHost;
            }

            DialogBuilder builder = new DialogBuilder(activity);
            LayoutInflater dialogInflater = LayoutInflater.from(activity);
            View dialogContent = dialogInflater.inflate(R.layout.adblock_dialog_add_host, null);
            TextInputLayout inputLayout = dialogContent.findViewById(R.id.hostInputLayout);
            EditText editText = inputLayout.findViewById(R.id.hostEdit);
            editText.setText(host);
            editText.addTextChangedListener(new ErrorClearingWatcher(inputLayout));
            builder.setTitle(R.string.adBlockWhiteListHostNameEditTitle);
            builder.cancelable = true;
            builder.setView(dialogContent);
            // Both buttons get no-op listeners here; what adding a host does is handed to the
            // WhitelistShowListener set below.
            builder.setPositiveButton(R.string.addButton, new DialogBuilderHelper.DialogNoOpListener());
            builder.setNegativeButton(R.string.cancelButton, new DialogBuilderHelper.DialogNoOpListener());
            AlertDialog addHostDialog = builder.create();
            // The show listener has to be attached before show() so it runs when the dialog
            // appears.
            addHostDialog.setOnShowListener(new WhitelistShowListener(addHostDialog, editText, inputLayout, helper));
            addHostDialog.show();
        }
    }

    //endregion

    //region HostListObserver class

    public class HostListObserver extends RecyclerView.AdapterDataObserver {
        /**
         * Like the filter screen, only whole-data changes refresh the empty view; the item-range
         * callbacks keep their empty defaults.
         */
        @Override
        public void onChanged() {
            updateEmptyView();
        }
    }
    //endregion
}
