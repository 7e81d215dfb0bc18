/*
 * Runs the chosen item of the long-press dialog for a phone number, picked by the item's index,
 * through LinkMenuListener's guarded startActivity and copy.
 */
package contextmenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * A phone number: 0 dial, 1 text message, 2 add to contacts, 3 copy.
 */
public class PhoneMenuListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String number;

    public PhoneMenuListener(Activity activity, String number) {
        this.activity = activity;
        this.number = number;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                LinkMenuListener.startActivity(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
                break;
            case 1:
                // The smsto: scheme opens a new text message addressed to the number.
                LinkMenuListener.startActivity(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
                break;
            case 2:
                // Opens the new-contact form with the number filled in. Any index outside 0 to 3
                // is ignored.
                LinkMenuListener.startActivity(activity, new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                        .putExtra(ContactsContract.Intents.Insert.PHONE, number));
                break;
            case 3:
                LinkMenuListener.copy(activity, number);
                break;
        }
    }
}
