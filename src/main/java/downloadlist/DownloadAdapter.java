/*
 * Fills a RecyclerView from items and places one ad row among the download rows while AdManager
 * reports that ads are loaded. Row positions after the ad row map back to items by subtracting
 * one. Each bound DownloadHolder is stored in downloadHolders under the id of its entry and is
 * dropped again when it is recycled or shows another entry, so the map points only to rows on
 * screen. The holder buttons send requests tagged with the download id to the download service.
 */
package downloadlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ads.AdManager;
import app.ads.AdManagerListener;
import app.ads.DownloadNativeBannerLayout;
import app.download.model.RequestEntry;
import app.download.service.DownloadServiceController;
import download.DownloadErrorMessages;
import download.DownloadStatusMessages;
import helpers.Util;
import valnonix.apps.vd.R;

/**
 * The rows of the downloads screen: one per download, with its progress, status and actions, and
 * an ad row once ads are loaded. Bound holders are kept by download id, so the screen's timer can
 * update them in place.
 */
public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_DOWNLOAD = 0;
    public static final int VIEW_TYPE_AD = 1;

    public List<RequestEntry> items = new ArrayList<>();
    /**
     * Maps a download id to the holder that shows it right now; when a holder is rebound or
     * recycled, its entry is removed only if the holder still owns it.
     */
    public Map<Long, DownloadHolder> downloadHolders = new HashMap<>();
    public List<AdItem> adItems = new ArrayList<>();
    public AdManagerListener adListener;

    public static class AdItem extends RecyclerView.ViewHolder {
        public DownloadNativeBannerLayout adView;

        public AdItem(View view) {
            super(view);
            adView = new DownloadNativeBannerLayout((ViewGroup) view);
            adView.load();
        }
    }

    public DownloadAdapter() {
        // Whenever AdManager notifies this listener, every row is rebound, because the ad row
        // appearing or going away changes the count and shifts positions.
        adListener = this::notifyDataSetChanged;
        AdManager.getInstance().addListener(adListener);
    }

    /**
     * The ad row comes third, or after the last download in a shorter list; -1 without ads.
     */
    public int adPosition() {
        // With 5 downloads the ad sits at 2 and the count is 6; with 1 download it sits at 1; with
        // none it sits at 0, so the list shows only the ad.
        return AdManager.getInstance().adsLoaded ? Math.min(2, items.size()) : -1;
    }

    public boolean hasAds() {
        return adPosition() != -1;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasAds() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == adPosition() ? VIEW_TYPE_AD : VIEW_TYPE_DOWNLOAD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AdItem(container);
        }
        return new DownloadHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof AdItem) {
            // the screen destroys the banners it was handed
            if (!adItems.contains(viewHolder)) {
                adItems.add((AdItem) viewHolder);
            }
            return;
        }
        DownloadHolder holder = (DownloadHolder) viewHolder;
        int ad = adPosition();
        // With the ad at 2, position 4 reads items[3], while positions 0 and 1 read items
        // directly.
        RequestEntry entry = items.get(ad != -1 && position > ad ? position - 1 : position);
        // a recycled holder stops updating the row it showed before, unless another holder has it now
        if (downloadHolders.get(holder.id) == holder) {
            downloadHolders.remove(holder.id);
        }
        holder.id = entry.id;
        downloadHolders.put(entry.id, holder);
        holder.update(entry);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        // Another holder may already have taken this id, so the entry is removed only when it
        // still points to this holder.
        if (viewHolder instanceof DownloadHolder && downloadHolders.get(((DownloadHolder) viewHolder).id) == viewHolder) {
            DownloadHolder holder = (DownloadHolder) viewHolder;
            downloadHolders.remove(holder.id);
        }
    }

    public static class DownloadHolder extends RecyclerView.ViewHolder {
        /**
         * The id stays at -1 until the first bind, and it is the id that the buttons send.
         */
        public long id = -1;
        public TextView name;
        public TextView status;
        public ProgressBar progress;
        public Button action;
        public Button restart;
        public Button remove;
        /**
         * Set by each update to pause for queued or running downloads and to resume otherwise.
         */
        public String actionRequest;

        public DownloadHolder(View view) {
            super(view);
            name = view.findViewById(R.id.downloadItemName);
            status = view.findViewById(R.id.downloadItemStatus);
            progress = view.findViewById(R.id.downloadItemProgress);
            action = view.findViewById(R.id.downloadItemAction);
            restart = view.findViewById(R.id.downloadItemRestart);
            remove = view.findViewById(R.id.downloadItemRemove);
            // The lambda reads actionRequest at click time, so it always follows the latest
            // update.
            action.setOnClickListener(v -> send(actionRequest));
            restart.setOnClickListener(v -> send("DOWNLOAD_RESTART_REQ"));
            remove.setOnClickListener(v -> send("DOWNLOAD_REMOVE_REQ"));
        }

        public final void send(String request) {
            DownloadServiceController controller = new DownloadServiceController();
            controller.startServiceCompat(controller.createDownloadIdIntent(request, id));
        }

        public void update(RequestEntry entry) {
            int[] done = Util.getProgress(entry);
            boolean known = done[1] > 0;
            // done[0] is the part done and done[1] the total. The product is computed as a long so
            // large counts cannot overflow an int. For example, 512 of 2048 gives 25, and a total
            // of 0 gives 0.
            int percent = known ? (int) (100L * done[0] / done[1]) : 0;

            name.setText(entry.fileName);
            String text;
            // Status 0 is pending, 1 running, 2 successful and 3 paused; any other value counts as
            // failed and shows the message for subStatus.
            switch (entry.status) {
                case 0:
                    text = DownloadStatusMessages.pendingStatus;
                    break;
                case 1:
                    // While running, subStatus 1 shows the merging text; otherwise a percent such
                    // as 25% is added only when the total is known.
                    text = entry.subStatus == 1 ? DownloadStatusMessages.mergingFilesStatus :
                            known ? DownloadStatusMessages.runningStatus + " " + percent + "%" :
                            DownloadStatusMessages.runningStatus;
                    break;
                case 2:
                    text = DownloadStatusMessages.successfulStatus;
                    break;
                case 3:
                    text = DownloadStatusMessages.pausedStatus;
                    break;
                default:
                    text = DownloadStatusMessages.failedStatus + ": "
                            + DownloadErrorMessages.getErrorMessage(entry.subStatus);
                    break;
            }
            status.setText(text);

            // The bar spins only for a running download whose total is unknown.
            progress.setIndeterminate(entry.status == 1 && !known);
            progress.setMax(100);
            // A successful download always shows a full bar, even when its total was unknown and
            // percent stayed 0.
            progress.setProgress(entry.status == 2 ? 100 : percent);

            if (entry.isQueuedOrRunning()) {
                actionRequest = "DOWNLOAD_PAUSE_REQ";
                action.setText(R.string.downloadActionPause);
            } else {
                actionRequest = "DOWNLOAD_RESUME_REQ";
                action.setText(R.string.downloadActionResume);
            }
            // Finished downloads hide the pause and resume button; restart and remove stay
            // visible.
            action.setVisibility(entry.status == 2 ? View.GONE : View.VISIBLE);
        }
    }
}
