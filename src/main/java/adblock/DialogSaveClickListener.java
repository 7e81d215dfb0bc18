/*
 * Handles the positive button of two text dialogs that share a name field and an address field.
 * The string constructor selects mode 0, which subscribes to a filter list. The record constructor
 * selects mode 1, which edits a stored bookmark. Each field is read through getRequiredText with
 * its own error message, and a null result leaves the dialog open. extraA and extraB hold the
 * mode-specific values and are cast back inside onClick.
 */
package adblock;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

import adblock2.FilterManager;
import app.download.db.BookmarkStore;
import model.Record;
import app.collections.RecordStore;
import core.AppServices;
import common.MpegDashPlaylistIdSerializer;
import db.dao.DaoRegistry;
import persistence.DatabaseWriter;
import dialogs.ConfirmDialog;
import sync.DatabaseLock;
import valnonix.apps.vd.R;

public final class DialogSaveClickListener implements View.OnClickListener
{
    public final Activity activity;
    public final EditText nameInput;
    public final TextInputLayout nameLayout;
    public final EditText addressInput;
    public final TextInputLayout addressLayout;
    /**
     * In mode 0 this is the default subscription name; in mode 1 it is the Record being edited.
     */
    public final Object extraA;
    /**
     * In mode 0 this is the default subscription URL; in mode 1 it is the ConfirmDialog.Callback
     * run after a successful save.
     */
    public final Object extraB;
    public final DialogInterface dialog;
    public final int mode;

    public DialogSaveClickListener(Activity activity, EditText nameInput, TextInputLayout nameLayout, EditText addressInput, TextInputLayout addressLayout, Record r, ConfirmDialog.Callback listener, DialogInterface dialog)
    {
        this.mode = 1;
        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.addressInput = addressInput;
        this.addressLayout = addressLayout;
        this.extraA = r;
        this.extraB = listener;
        this.dialog = dialog;
    }

    public DialogSaveClickListener(Activity activity, EditText nameInput, TextInputLayout nameLayout, EditText addressInput, TextInputLayout addressLayout, String defaultName, String defaultUrl, DialogInterface dialog)
    {
        this.mode = 0;
        this.activity = activity;
        this.nameInput = nameInput;
        this.nameLayout = nameLayout;
        this.addressInput = addressInput;
        this.addressLayout = addressLayout;
        this.extraA = defaultName;
        this.extraB = defaultUrl;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        switch (this.mode)
        {
            case 0:
            // Any mode other than 1 takes the subscription path.
            default:
                String defaultName = (String) this.extraA;
                String defaultUrl = (String) this.extraB;
                // Both fields are read before the null check, so the address is validated even
                // when the name is missing; the bookmark branch below stops at the first missing
                // field instead.
                String name = MpegDashPlaylistIdSerializer.getRequiredText(activity, nameInput, nameLayout, R.string.adBlockSubscribeDialogNoNameMsg);
                String address = MpegDashPlaylistIdSerializer.getRequiredText(activity, addressInput, addressLayout, R.string.adBlockSubscribeDialogNoAddressMsg);
                if (name != null && address != null)
                {
                    // A subscription that requires another list adds that list first.
                    if (!defaultName.isEmpty() && !defaultUrl.isEmpty())
                    {
                        new AdBlockComponents();
                        new FilterManager.AddFilterTask(defaultName, defaultUrl).executeOnExecutor(AppServices.getExecutor(), new Void[0]);
                    }

                    new AdBlockComponents();
                    // Both tasks go to the same shared executor, so the order in which they finish
                    // depends on that executor rather than on the order they were submitted.
                    new FilterManager.AddFilterTask(name, address).executeOnExecutor(AppServices.getExecutor(), new Void[0]);
                    dialog.dismiss();
                }
                break;
            case 1:
                Record r = (Record) this.extraA;
                ConfirmDialog.Callback callback = (ConfirmDialog.Callback) this.extraB;
                String bookmarkName = MpegDashPlaylistIdSerializer.getRequiredText(activity, nameInput, nameLayout, R.string.browserViewContainerBookmarkEditDialogNoNameErrorMsg);
                if (bookmarkName != null)
                {
                    // The address is only read once a name is present, so a missing name shows
                    // only the name error.
                    String bookmarkAddress = MpegDashPlaylistIdSerializer.getRequiredText(activity, addressInput, addressLayout, R.string.browserViewContainerBookmarkEditDialogNoUrlErrorMsg);
                    if (bookmarkAddress != null)
                    {
                        // The record is changed in place before the cache check, so the caller's
                        // object holds the new name and URL even when nothing is stored.
                        r.name = bookmarkName;
                        r.url = bookmarkAddress;
                        BookmarkStore store = DaoRegistry.getBookmarkDao();
                        Objects.requireNonNull(store);
                        // Holding the bookmark lock keeps the membership test, the cache
                        // replacement and the queued update together for any other code that holds
                        // the same lock.
                        synchronized (DatabaseLock.bookmarkLock)
                        {
                            // Only a record already in the cache is replaced and written; an
                            // unknown record changes nothing in storage, yet the callback below
                            // still runs.
                            if (store.cache.contains(r))
                            {
                                RecordStore cache = store.cache;
                                if (cache.contains(r))
                                {
                                    long id = r.id;
                                    // The old entry is removed by its id and the edited record is
                                    // added back, so the cache now holds the new name and URL.
                                    cache.records.remove(Long.valueOf(id));
                                    cache.add(r);
                                }
                                DatabaseWriter writer = store.writer;
                                BookmarkStore.UpdateBookmarkOp operation = new BookmarkStore.UpdateBookmarkOp(r);
                                Objects.requireNonNull(writer);
                                try
                                {
                                    // The change is handed to the writer's queue instead of being
                                    // written on this thread.
                                    writer.queue.put(operation);
                                }
                                catch (InterruptedException e)
                                {
                                }
                            }
                        }
                        // The callback runs after the lock is released, so its work does not hold
                        // the bookmark lock.
                        callback.onConfirm();
                        dialog.dismiss();
                    }
                }
        }
    }
}
