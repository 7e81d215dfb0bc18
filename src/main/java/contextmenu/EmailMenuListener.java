/*
 * Runs the chosen item of the long-press dialog for a mailto: link, picked by the item's index.
 */
package contextmenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * A mailto: address: 0 write to it, 1 add to contacts, 2 copy the address.
 */
public class EmailMenuListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String mailTo;

    public EmailMenuListener(Activity activity, String mailTo) {
        this.activity = activity;
        this.mailTo = mailTo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The compose action gets the whole mailto: URI, while the contact and copy actions use
        // only the recipient that MailTo.parse extracts.
        String address = MailTo.parse(mailTo).getTo();
        switch (which) {
            case 0:
                // Goes through LinkMenuListener.startActivity, so a device with no mail app does
                // nothing instead of crashing. Any index outside 0 to 2 is ignored.
                LinkMenuListener.startActivity(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse(mailTo)));
                break;
            case 1:
                LinkMenuListener.startActivity(activity, new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                        .putExtra(ContactsContract.Intents.Insert.EMAIL, address));
                break;
            case 2:
                LinkMenuListener.copy(activity, address);
                break;
        }
    }
}
