/*
 * One dialog click listener class serves two cases, told apart by kind, which each constructor
 * sets along with its own target and payload types. Kind 0 hides a filter list in its adapter and
 * refreshes it; any other kind answers a geolocation prompt.
 */
package ui.adblock;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

import ratelimit.ExpiringRecord;

public final class CallbackClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final Object target;

    public final Object payload;

    public CallbackClickListener(FilterListAdapter.FilterRemoveListener removeListener, ExpiringRecord filter) {

        kind = 0;

        target = removeListener;

        payload = filter;
    }

    public CallbackClickListener(GeolocationPermissions.Callback callback, String data) {

        kind = 1;

        target = callback;

        payload = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The button index is ignored; the action depends only on which constructor built this
        // listener.
        switch (kind) {
            case 0: {
                FilterListAdapter.FilterRemoveListener removeListener = (FilterListAdapter.FilterRemoveListener) target;
                ExpiringRecord filter = (ExpiringRecord) payload;
                removeListener.getAdapter().hiddenFilters.add(filter);
                FilterListAdapter adapter = removeListener.getAdapter();
                adapter.visibleFilters = adapter.buildVisibleList();
                adapter.notifyDataSetChanged();
                return;
            }
            // Answers the origin held in payload with permission denied and retain set to true, so
            // the WebView keeps the denial for that origin.
            default: {
                ((GeolocationPermissions.Callback) target).invoke((String) payload, false, true);
                return;
            }
        }
    }
}
