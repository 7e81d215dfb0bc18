/*
 * Shows the ad-block filter subscriptions as a list with a remove button on each row. The visible
 * list is rebuilt from the app's current subscriptions minus a locally kept hidden set. Each row's
 * remove button carries its filter as the view tag, so the click listener knows what to hide.
 * Removing the default EasyList entry first asks for confirmation through a dialog whose positive
 * button runs the same hide-and-refresh steps.
 */
package ui.adblock;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.AppServices;

import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

import valnonix.apps.vd.R;

import dialogs.DialogBuilderHelper;

import ratelimit.ExpiringRecord;

public class FilterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This adapter only adds to and reads this list; hiding a filter does not change the
     * subscriptions themselves.
     */
    public List<ExpiringRecord> hiddenFilters = new ArrayList<>();

    public Activity activity;

    public List<ExpiringRecord> visibleFilters;

    public FilterListAdapter(Activity activity) {
        this.activity = activity;
        // Field initializers run before the constructor body, so hiddenFilters is already an empty
        // list here and every subscription is shown.
        visibleFilters = buildVisibleList();
    }

    @Override
    public int getItemCount() {
        return visibleFilters.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        FilterViewHolder viewHolder = (FilterViewHolder) holder;
        ExpiringRecord filter = visibleFilters.get(i);
        viewHolder.nameView.setText(filter.name);
        String path = filter.attribution;
        // Falls back to the URL when attribution is null or empty, so each row always shows some
        // source text.
        viewHolder.attributionView.setText(
                path != null && !path.isEmpty() ? filter.attribution : filter.url);
        viewHolder.removeButton.setTag(filter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.adblock_settings_for_filters_item, parent, false);
        return new FilterViewHolder(row);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView attributionView;
        public ImageButton removeButton;

        public FilterViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.filterName);
            attributionView = itemView.findViewById(R.id.filterAttribution);
            removeButton = itemView.findViewById(R.id.removeButton);
            removeButton.setOnClickListener(new FilterRemoveListener());
        }
    }

    public class FilterRemoveListener implements View.OnClickListener {
        public FilterRemoveListener() {
        }

        FilterListAdapter getAdapter() {
            return FilterListAdapter.this;
        }

        @Override
        public void onClick(View v) {
            ExpiringRecord filter = (ExpiringRecord) v.getTag();
            // The EasyList default list asks for confirmation before it is removed.
            if (filter.id == 0L && filter.name.equals("EasyList")) {
                DialogInterface.OnClickListener onRemoveCallback = new CallbackClickListener(this, filter);
                DialogBuilderHelper
                        .createDialog(activity, -1, R.string.adBlockFilterListManageEasyListRemoveDialogTitle, R.string.adBlockFilterListManageEasyListRemoveDialogSummary, R.string.removeButton, R.string.cancelButton, onRemoveCallback)
                        .show();
            } else {
                // After hiding, the list is rebuilt rather than edited in place, and
                // notifyDataSetChanged redraws every row.
                hiddenFilters.add(filter);
                visibleFilters = buildVisibleList();
                notifyDataSetChanged();
            }
        }
    }

    public final List<ExpiringRecord> buildVisibleList() {
        ArrayList<ExpiringRecord> filters = new ArrayList<>(16);
        // contains uses equals, so a subscription counts as hidden only as ExpiringRecord's equals
        // defines it. The result is a fresh list, so the source collection is left untouched.
        for (ExpiringRecord filter : (ArrayList<ExpiringRecord>) (ArrayList) AppServices.getAppContainer().getSubscriptions())
            if (!hiddenFilters.contains(filter))
                filters.add(filter);
        return filters;
    }
}
