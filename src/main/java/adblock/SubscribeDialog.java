package adblock;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import dialogs.DialogBuilder;
import dialogs.DialogBuilderHelper;
import valnonix.apps.vd.R;

/**
 * The add-subscription dialog that an abp:subscribe link opens, filled from the link.
 */
public class SubscribeDialog
{
    /**
     * False when the URL is no subscribe link, so the page loads it as usual.
     */
    public static boolean show(Activity activity, String url)
    {
        SubscriptionParsers.SubscriptionMatcher parser = SubscriptionParsers.findParser(url);
        if (parser == null)
        {
            return false;
        }
        SubscriptionParsers.SubscriptionInfo info = parser.parse(url);
        View content = activity.getLayoutInflater().inflate(R.layout.adblock_dialog_subscribe, null);
        TextInputLayout nameLayout = content.findViewById(R.id.nameInputLayout);
        EditText nameInput = content.findViewById(R.id.nameEdit);
        TextInputLayout addressLayout = content.findViewById(R.id.addressInputLayout);
        EditText addressInput = content.findViewById(R.id.addressEdit);
        nameInput.setText(info.title);
        addressInput.setText(info.location);

        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.adBlockSubscribeDialogTitle);
        builder.cancelable = true;
        builder.setView(content);
        // DialogShowListener replaces the add handler, so that invalid input keeps the dialog open
        builder.setPositiveButton(R.string.addButton, new DialogBuilderHelper.DialogNoOpListener());
        builder.setNegativeButton(R.string.cancelButton, new DialogBuilderHelper.DialogNoOpListener());
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(dialog, activity, nameInput, nameLayout, addressInput, addressLayout, info.requiresTitle, info.requiresLocation));
        dialog.show();
        return true;
    }
}
