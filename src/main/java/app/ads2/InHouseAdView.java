/*
 * Rotates through in-house ad layouts taken from AdSettings, showing one per showNextAd call
 * inside the ad frame. The constructor shuffles the layout list once, so the rotation order is
 * random per instance but then fixed, and seeds a cache with one empty slot per layout resource
 * id. Each call picks the layout at currentIndex, advances the index with wrap-around, inflates
 * and binds that layout's view on first use, swaps it into the container and reports the display
 * through the callback. destroy nulls the container, list and cache, so neither method may be
 * called on the instance after it.
 */
package app.ads2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valnonix.apps.vd.R;

import adapi.AdCallback;
import adapi.AdPresenter;
import adconfig.AdSettings;

public class InHouseAdView implements AdPresenter {
    public ViewGroup container;
    /**
     * Keyed by layout resource id; a null value means that layout has not been inflated yet. Two
     * layouts with the same resource id share one entry, so only the first of them to be shown
     * gets bound and wired.
     */
    public Map<Integer, View> viewCache;
    /**
     * Index of the layout the next call will show; kept between 0 and the last list index.
     */
    public int currentIndex = 0;
    public AdTracker tracker;
    public AdSettings settings;
    public AdCallback callback;
    public List<AdSettings.InHouseAdLayout> layouts;

    /**
     * Passes each click on to the wrapped listener unchanged.
     */
    public static class ClickForwarder implements View.OnClickListener {
        public View.OnClickListener delegate;
        public AdTracker tracker;

        public ClickForwarder(View.OnClickListener delegate, AdTracker tracker) {
            this.delegate = delegate;
            this.tracker = tracker;
        }

        @Override
        public void onClick(View v) {
            delegate.onClick(v);
        }
    }

    public InHouseAdView(
            ViewGroup container,
            AdSettings settings,
            String accountId,
            AdCallback callback
    ) {
        // Prefers the inner ad frame when the given group contains one; otherwise ads go straight
        // into the given group.
        View myContainer = container.findViewById(R.id.adContainerAdFrame);
        this.container = myContainer != null ? (ViewGroup) myContainer : container;
        this.settings = settings;
        this.callback = callback;
        this.tracker = new AdTracker(accountId);
        this.layouts = settings.getLayouts();
        // An empty list is rejected here, so showNextAd always finds at least one layout while the
        // instance is live.
        if (this.layouts.isEmpty()) {
            throw new RuntimeException(
                    "AdSettings.getLayouts not set"
            );
        }
        Collections.shuffle(this.layouts);
        viewCache = new HashMap<>(layouts.size());
        for (AdSettings.InHouseAdLayout layoutId : layouts) {
            viewCache.put(layoutId.layoutResId, null);
        }
    }

    @Override
    public void showNextAd() {
        ViewGroup yourContainer = container;
        View contentToDisplay = null;
        if (!layouts.isEmpty()) {
            int chosen = currentIndex;
            AdSettings.InHouseAdLayout layout = layouts.get(chosen);
            // Wraps after the last layout: with three layouts, successive calls show indices 0, 1,
            // 2, 0, 1 and so on.
            if (currentIndex >= layouts.size() - 1) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            if (viewCache.get(layout.layoutResId) == null) {
                // Inflated without a parent so the view can later be attached to the container by
                // addView.
                View view = LayoutInflater
                        .from(container.getContext())
                        .inflate(layout.layoutResId, null);
                layout.binder.bind(view);
                view.setOnClickListener(new ClickForwarder(
                        layout.clickListener,
                        tracker
                ));
                viewCache.put(layout.layoutResId, view);
            }
            contentToDisplay = viewCache.get(layout.layoutResId);
        }
        // Replaces the child only when a different view is due, so showing the same cached view
        // twice in a row, as with a single layout, leaves it attached.
        if (yourContainer.getChildCount() == 0 ||
                yourContainer.getChildAt(0) != contentToDisplay) {
            yourContainer.removeAllViews();
            yourContainer.addView(contentToDisplay);
        }
        // Fires on every call, including calls that kept the same view.
        callback.onAdDisplayed();
    }

    @Override
    public void destroy() {
        container.removeAllViews();
        container = null;
        layouts = null;
        viewCache = null;
    }
}
