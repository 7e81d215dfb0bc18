/*
 * Adds a host typed into a dialog to the ad-block whitelist. onClick strips the scheme, port and
 * path from the input. It rejects names that are empty, start or end with a dot, or contain no
 * dot, and shows an error on the layout for them. An accepted host is added to the store's
 * in-memory set and queued as a database insert only when it is new. Then the list adapter is
 * reloaded and the dialog is dismissed.
 */
package adblock;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import app.download.db.WhitelistStore;
import filterlistui.FilterListUpdateClickListener;
import core.AppServices;
import common.MpegDashPlaylistIdSerializer;
import database.InsertRow;
import db.dao.DaoRegistry;
import persistence.DatabaseWriter;
import sync.DatabaseLock;
import valnonix.apps.libcommon.adblock.activity.AdBlockSettingsForWhiteListActivity;
import valnonix.apps.vd.R;
import ui.adblock.WhitelistAdapter;
import web.urlutil.UrlUtils;

public final class WhitelistAddClickListener implements View.OnClickListener {
    public final EditText hostInput;
    public final TextInputLayout hostLayout;
    public final HostAddCallback callback;
    public final DialogInterface dialog;

    public WhitelistAddClickListener(EditText hostInput, TextInputLayout hostLayout, HostAddCallback callback, DialogInterface dialog) {
        this.hostInput = hostInput;
        this.hostLayout = hostLayout;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Keep only the host part: drop the port and the path.
        String host = UrlUtils.stripScheme(hostInput.getText().toString());
        // Cutting at ':' first also drops any path after a port, e.g. "host.test:8080/a" becomes
        // "host.test".
        int end = host.indexOf(':');
        if (end != -1) {
            host = host.substring(0, end);
        }
        end = host.indexOf('/');
        if (end != -1) {
            host = host.substring(0, end);
        }
        // The ternary means that a non-empty host with no leading or trailing dot is rejected only
        // when it contains no dot, and any other host is always rejected; so "example.test"
        // passes, while "localhost", ".test" and "" fail.
        if (host != null && !host.isEmpty() && !host.startsWith(".") && !host.endsWith(".") ? !host.contains(".") : true) {
            hostLayout.setError(MpegDashPlaylistIdSerializer.getString(R.string.adBlockWhiteInvalidHostNameMessage));
            return;
        }
        // The callback is cast through FilterListUpdateClickListener to the whitelist activity's
        // listener; a callback of any other type throws ClassCastException here.
        AdBlockSettingsForWhiteListActivity.AddHostClickListener listener = (AdBlockSettingsForWhiteListActivity.AddHostClickListener) ((FilterListUpdateClickListener) callback).listener;
        Objects.requireNonNull(listener);
        Objects.requireNonNull(AppServices.getAppContainer());
        WhitelistStore store = DaoRegistry.getAdblockWhitelistDao();
        Objects.requireNonNull(store);
        // The membership test, the set update, normalize and the insert all happen under one lock,
        // so two quick adds of the same host queue only one row.
        synchronized (DatabaseLock.lock) {
            if (!store.allowedDomains.contains(host)) {
                store.allowedDomains.add(host);
                store.normalize();
                DatabaseWriter writer = store.writer;
                ContentValues values = new ContentValues();
                values.put("hostname", host);
                writer.enqueue(new InsertRow("adblock_whitelist", values));
            }
        }
        WhitelistAdapter adapter = listener.getAdapter();
        // The adapter's list is reloaded through loadHostnames before notifying, because
        // notifyDataSetChanged alone would redraw the old list.
        adapter.visibleHostnames = adapter.loadHostnames();
        adapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
