/*
 * Shows the download list and keeps it current while the screen is started. refreshList reads
 * every entry from the download DAO, sorts it and hands it to DownloadAdapter, and
 * ResponseReceiver reruns it after each service response. Between rebuilds, RefreshTask polls the
 * DAO on a fixed interval and pushes fresh entries into the adapter's live holders. Two
 * StatePresenters show banners above the list: one for battery optimization and one for storage,
 * network and canceled-download problems. onCreateView must run before onStart, because the
 * polling task, the receiver and the presenters all use views and the adapter created there.
 */
package app.download.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import binding.ViewBinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.ads.AdManager;
import app.download.model.RequestEntry;
import app.download.service.DownloadServiceController;
import app.filepicker.DrawableFactory;
import app.promo.PromoHelper;
import app.sort.ItemComparator;
import app.solver.EnumLookups;
import db.dao.DaoRegistry;
import dialog.AddDownloadDialog;
import download.DownloadInterfaces;
import downloadlist.DownloadAdapter;
import fragment.BaseFragment;
import graphics.DrawableBuilder;
import decoration.ItemDecorationWrapper;
import listener.CancelClickListener;
import listener.ClearClickListener;
import listener.SettingsClickListener;
import messages.MessageUtils;
import valnonix.apps.libcommon.http.HttpRequest;
import valnonix.apps.vd.R;
import valnonix.apps.vd.application.MyApplication;
import presenter.StatePresenter;
import presenter.StorageState;
import settings.AppPreferences;
import utils.CommonUtils;
import web.urlutil.UrlUtils;

public class DownloadFragment extends BaseFragment {
    public View rootView;
    public DownloadAdapter adapter;

    public BroadcastReceiver responseReceiver;
    public IntentFilter startRespFilter;
    public IntentFilter restartRespFilter;
    public IntentFilter removeRespFilter;
    public IntentFilter pauseRespFilter;
    public IntentFilter resumeRespFilter;
    public IntentFilter finishedIndFilter;

    public StatePresenter messagePresenter;
    public StatePresenter errorPresenter;
    public RecyclerView list;
    public ViewBinder adHelper;
    public View emptyView;
    public Handler handler;
    public Runnable refreshTask;
    public FloatingActionButton addButton;
    public Animation fadeInAnimation;
    /**
     * Delay in milliseconds between polling passes, fixed once at construction from the device's
     * total RAM.
     */
    public final long refreshInterval;

    public DownloadFragment() {
        responseReceiver = new ResponseReceiver();
        startRespFilter = new IntentFilter("DOWNLOAD_START_RESP");
        restartRespFilter = new IntentFilter("DOWNLOAD_RESTART_RESP");
        removeRespFilter = new IntentFilter("DOWNLOAD_REMOVE_RESP");
        pauseRespFilter = new IntentFilter("DOWNLOAD_PAUSE_RESP");
        resumeRespFilter = new IntentFilter("DOWNLOAD_RESUME_RESP");
        finishedIndFilter = new IntentFilter("DOWNLOAD_FINISHED_IND");

        // The refresh task reposts itself through this handler on this thread's looper.
        handler = new Handler(PromoHelper.ensureLooper());
        // Kept in a field so that removeCallbacks in onStop matches the exact instance that run()
        // keeps reposting.
        refreshTask = new RefreshTask();

        Context context = MyApplication.getInstance();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        context.getResources();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Example: a device reporting 1,073,741,824 bytes (1 GiB) or less polls every 1000 ms; one
        // with 3 GiB polls every 100 ms, ten times as often.
        boolean lowMemory = memoryInfo.totalMem <= 1024 * 1024 * 1024;
        refreshInterval = lowMemory ? 1000 : 100;
    }

    /**
     * Returns the view inflated in onCreateView, so it is null before that call.
     */
    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.download_vc, container, false);

        adapter = new DownloadAdapter();
        // Every notifyDataSetChanged from refreshList reaches this observer, which keeps the list
        // and empty-view visibility in step with the data.
        adapter.registerAdapterDataObserver(new AdapterObserver());

        list = (RecyclerView) rootView.findViewById(R.id.downloadList);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.addItemDecoration(new ItemDecorationWrapper(DrawableFactory.build(new DrawableBuilder(context), R.dimen.downloadVcItemDividerStart, R.dimen.downloadVcItemDividerEnd), true));

        emptyView = rootView.findViewById(R.id.downloadEmptyView);

        // The two banners live in separate containers: messagePresenter is re-evaluated only in
        // onResume, while errorPresenter is re-evaluated on every poll and every list rebuild.
        messagePresenter = new EmptyStatePresenter((FrameLayout) rootView.findViewById(R.id.messageContainer));
        errorPresenter = new ErrorStatePresenter((FrameLayout) rootView.findViewById(R.id.errorMessageContainer));

        adHelper = new ViewBinder<>(rootView);

        addButton = (FloatingActionButton) rootView.findViewById(R.id.downloadAddButton);
        addButton.setOnClickListener(new AddClickListener());

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_fab_from_bottom_appear);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter owns the ad views, so they are destroyed here, and its listener is then
        // removed from the AdManager singleton so the singleton stops holding this adapter.
        for (DownloadAdapter.AdItem item : adapter.adItems) {
            item.adView.destroy();
        }

        AdManager.getInstance().listeners.remove(adapter.adListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        adHelper.refresh();

        messagePresenter.updateState();

        addButton.startAnimation(fadeInAnimation);
    }

    public final void refreshList() {
        List<RequestEntry> entries = DaoRegistry.getDownloadDao().getAll();
        // Full rebuild: the sort order comes from ItemComparator, and the cached holders and ad
        // items are dropped so that RefreshTask has nothing to update until the adapter fills the
        // holder map again.
        Collections.sort(entries, new ItemComparator());
        adapter.items = entries;
        adapter.downloadHolders.clear();
        adapter.adItems.clear();
        adapter.notifyDataSetChanged();
        errorPresenter.updateState();
        adHelper.refresh();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Polling starts here and stops in onStop. The two calls must stay paired, or the task
        // keeps reposting itself.
        handler.post(refreshTask);

        // One receiver is registered with six filters, so the single unregisterReceiver call in
        // onStop removes all of them.
        CommonUtils.registerNotExported(context, responseReceiver, startRespFilter);
        CommonUtils.registerNotExported(context, responseReceiver, restartRespFilter);
        CommonUtils.registerNotExported(context, responseReceiver, removeRespFilter);
        CommonUtils.registerNotExported(context, responseReceiver, pauseRespFilter);
        CommonUtils.registerNotExported(context, responseReceiver, resumeRespFilter);
        CommonUtils.registerNotExported(context, responseReceiver, finishedIndFilter);

        // Posting with zero delay defers the first rebuild to a later pass of the looper instead
        // of running it inside onStart.
        new Handler(PromoHelper.ensureLooper()).postDelayed(this::refreshList, 0);

        getActivity().setTitle(R.string.downloadViewContainerTitle);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Each run schedules exactly one successor, so removing the single pending post ends the
        // polling loop.
        handler.removeCallbacks(refreshTask);

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // call relies on the registrations made in onStart.
        context.unregisterReceiver(responseReceiver);
    }

    /**
     * Only ever shows the battery-optimization hint, or hides the container.
     */
    public static class EmptyStatePresenter extends StatePresenter {
        public Context context;
        public View.OnClickListener settingsListener;

        public EmptyStatePresenter(FrameLayout frameLayout) {
            super(frameLayout);

            this.context = frameLayout.getContext();
            this.settingsListener = new ClearClickListener(this);
        }

        @Override
        public void updateState() {
            boolean stateShown = false;

            // The exemption check exists only from Android M. The warning needs the
            // showPowerSavingOnMsg preference (true by default) and a package that is not exempt;
            // in every other case the container is hidden, so an old warning disappears once the
            // app is exempted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (AppPreferences.prefs.getBoolean("showPowerSavingOnMsg", true)) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (!powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
                        showWarning(R.string.powerSavingOnMsg, settingsListener);
                        stateShown = true;
                    }
                }
            }

            if (!stateShown) {
                hide();
            }
        }
    }

    /**
     * Picks at most one banner for storage, connectivity or canceled downloads, re-evaluated on
     * every poll.
     */
    public static class ErrorStatePresenter extends StatePresenter {
        public Context context;

        public View.OnClickListener dataSettingsListener;
        public View.OnClickListener networkSettingsListener;
        public View.OnClickListener connectionLostListener;

        public ErrorStatePresenter(FrameLayout frameLayout) {
            super(frameLayout);

            this.context = frameLayout.getContext();

            this.dataSettingsListener = new SettingsClickListener(this);
            this.networkSettingsListener = new CancelClickListener(this);
            this.connectionLostListener = new ClearClickListener((this));
        }

        @Override
        public void updateState() {
            new DownloadServiceController();
            List<RequestEntry> entryList = DaoRegistry.getDownloadDao().getAll();

            // The checks run in priority order and the first match wins. Example: storage is
            // mounted and the network is usable, but canDownload is false and one entry is
            // canceled by the user, so the user sees noDownloadConnectionMsg with the
            // data-settings listener.
            boolean stateShown = false;

            if (StorageState.isNotMounted()) {
                showWarning(R.string.storageNotMountedMsg, new ClearClickListener(this));
                stateShown = true;
            } else if (!DownloadInterfaces.isNetworkUsable() && anyItemFlagged(entryList)) {
                showError(R.string.noConnectionMsg, networkSettingsListener);
                stateShown = true;
            } else if (!DownloadInterfaces.canDownload() && anyItemFlagged(entryList)) {
                showError(R.string.noDownloadConnectionMsg, dataSettingsListener);
                stateShown = true;
            } else if (AppPreferences.prefs.getBoolean("showDownloadsWithConnectionLostMsg", true) && DownloadInterfaces.canDownload() && anyItemFlagged(entryList)) {
                showWarning(R.string.downloadsWithConnectionLostMsg, connectionLostListener);
                stateShown = true;
            } else {
                // This branch is reached only when none of the earlier checks matched; the first
                // canceled entry with subStatus 2005 is enough to show the batteryLowMsg error, so
                // the loop stops there.
                for (RequestEntry entry : entryList) {
                    if (entry.isCanceled() && entry.subStatus == 2005) {
                        showError(R.string.batteryLowMsg, dataSettingsListener);
                        stateShown = true;
                        break;
                    }
                }
            }

            // Hiding when nothing matched clears a banner left over from an earlier pass.
            if (!stateShown) {
                hide();
            }
        }

        /**
         * Returns true at the first entry canceled by the user and false for an empty list, so the
         * three connectivity banners never appear without such an entry.
         */
        public final boolean anyItemFlagged(List<RequestEntry> entryList) {
            for (RequestEntry entry : entryList) {
                if (entry.isCanceledByUser()) {
                    return true;
                }
            }

            return false;
        }
    }

    public class RefreshTask implements Runnable {
        @Override
        public void run() {
            // Rescheduling comes first, so the interval is counted from the start of this pass,
            // not from its end.
            handler.postDelayed(refreshTask, refreshInterval);

            for (Map.Entry<Long, DownloadAdapter.DownloadHolder> entry : adapter.downloadHolders.entrySet()) {
                // Holders whose id is no longer in the DAO are skipped and keep their old content
                // until the next refreshList.
                if (DaoRegistry.getDownloadDao().contains(entry.getKey())) {
                    RequestEntry requestEntry = DaoRegistry.getDownloadDao().get(entry.getKey());
                    entry.getValue().update(requestEntry);
                }
            }

            errorPresenter.updateState();
            adHelper.refresh();
        }
    }

    public class ResponseReceiver extends BroadcastReceiver {
        public final String tag = ResponseReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            // If reading the action or the RESPONSE_STATUS_PARAM extra throws, or refreshList
            // throws, the exception is caught and the broadcast has no further effect.
            try {
                // Message type and response status are compared by their enum indices
                boolean isResumeFailed = EnumLookups.parseDownloadMsgType(intent.getAction()) == 6 &&
                        EnumLookups.parseResponseStatusValue(intent.getExtras().getString("RESPONSE_STATUS_PARAM")) == 3;

                // Message type index 6 with status index 3 shows downloadPauseNotSupported, and
                // type index 8 with status index 2 shows downloadResumeFailed. Every other
                // combination shows nothing, but each successful path ends in refreshList.
                if (isResumeFailed) {
                    MessageUtils.showMessage(context, R.string.downloadPauseNotSupported);
                } else {
                    isResumeFailed = EnumLookups.parseDownloadMsgType(intent.getAction()) == 8 &&
                            EnumLookups.parseResponseStatusValue(intent.getExtras().getString("RESPONSE_STATUS_PARAM")) == 2;

                    if (isResumeFailed) {
                        MessageUtils.showMessage(context, R.string.downloadResumeFailed);
                    }
                }

                refreshList();
            } catch (Exception e) {
                intent.getAction();
            }
        }
    }

    /**
     * Only onChanged is overridden, so visibility updates on full data-set changes and not on
     * item-range notifications.
     */
    public class AdapterObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            // Ads keep the list visible even when there are no downloads. The empty view shows
            // only when there are no downloads; the ad row is not one.
            list.setVisibility(adapter.getItemCount() > 0 || adapter.hasAds() ? View.VISIBLE : View.GONE);
            // Example: with zero downloads and ads loaded, the list stays visible to show the ads
            // and the empty view is visible too.
            emptyView.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The clipboard URL is used only if there is a primary clip with at least one item,
            // that item has text, and the text is an http or https URL; otherwise the dialog opens
            // with an empty HttpRequest.
            ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            String url = null;

            if (clipboardManager.hasPrimaryClip()) {
                if (clipboardManager.getPrimaryClip().getItemCount() != 0) {
                    CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();
                    if (text != null) {
                        String originalUrl = text.toString();
                        if (UrlUtils.isHttpOrHttps(originalUrl)) {
                            url = originalUrl;
                        }
                    }
                }
            }

            if(url != null) {
                AddDownloadDialog.create(getActivity(), new HttpRequest(url)).show();
            } else {
                AddDownloadDialog.create(getActivity(), new HttpRequest()).show();
            }
        }
    }
}
