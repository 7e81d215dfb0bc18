/*
 * Lists the ad-block whitelist hostnames with a remove button per row. Rows come from a copy of
 * the whitelist store's domain set, taken under the database lock. Removing a row edits the store
 * under that lock and queues a row deletion for the database writer. The adapter then reloads the
 * copy and redraws.
 */
package ui.adblock;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import core.AppServices;

import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import valnonix.apps.vd.R;

import app.download.db.WhitelistStore;

import db.dao.DaoRegistry;

import database.DeleteWhere;

import persistence.DatabaseWriter;

import sync.DatabaseLock;

public class WhitelistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<String> hostnames;

    public List<String> visibleHostnames;

    public WhitelistAdapter() {

        hostnames = loadHostnames();
        // Both fields start as the same list. A removal later replaces only visibleHostnames, so
        // hostnames keeps the first snapshot.
        visibleHostnames = hostnames;
    }

    @Override
    public int getItemCount() {
        return visibleHostnames.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        WhitelistViewHolder viewHolder = (WhitelistViewHolder) holder;
        String hostname = visibleHostnames.get(i);
        viewHolder.hostnameView.setText(hostname);
        // The tag carries the hostname to the remove listener, which reads it back from the
        // clicked view.
        viewHolder.removeButton.setTag(hostname);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.adblock_settings_for_whitelist_item, parent, false);
        return new WhitelistViewHolder(row);
    }

    /**
     * Throws NullPointerException if there is no whitelist manager. Copies the store's hostnames
     * under DatabaseLock.lock, so the adapter never iterates the live collection.
     */
    public final List<String> loadHostnames() {
        Objects.requireNonNull(AppServices.getAppContainer());
        WhitelistStore store = DaoRegistry.getAdblockWhitelistDao();
        synchronized (DatabaseLock.lock) {
            return new ArrayList<>(store.allowedDomains);
        }
    }

    public class WhitelistViewHolder extends RecyclerView.ViewHolder {
        public TextView hostnameView;
        public ImageButton removeButton;

        public WhitelistViewHolder(View itemView) {
            super(itemView);

            hostnameView = itemView.findViewById(R.id.hostname);
            removeButton = itemView.findViewById(R.id.removeButton);
            removeButton.setOnClickListener(new WhitelistRemoveListener());
        }
    }

    public class WhitelistRemoveListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String hostname = (String) v.getTag();

            Objects.requireNonNull(AppServices.getAppContainer());
            // The store edit and the queued delete happen in one synchronized block. Other code
            // that locks DatabaseLock.lock therefore sees both changes or neither.
            WhitelistStore store = DaoRegistry.getAdblockWhitelistDao();
            synchronized (DatabaseLock.lock) {
                // remove returns false when the hostname is already gone, for example on a second
                // quick click, so normalization and the queued delete happen only once.
                if (store.allowedDomains.remove(hostname)) {
                    store.normalize();
                    // Queue the row deletion for the database writer.
                    DeleteWhere delete = new DeleteWhere("adblock_whitelist", "hostname", hostname);
                    DatabaseWriter writer = store.writer;
                    try {
                        writer.queue.put(delete);
                    } catch (InterruptedException e) {
                    }
                }
            }

            // loadHostnames takes the lock again, so the new copy reflects the removal just made.
            visibleHostnames = loadHostnames();
            notifyDataSetChanged();
        }
    }
}
