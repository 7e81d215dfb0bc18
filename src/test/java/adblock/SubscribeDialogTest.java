/*
 * A Robolectric test that checks SubscribeDialog against a local HTTP server serving a one-rule
 * filter list. It checks that an ordinary page URL is rejected and that an abp:subscribe link
 * opens the dialog with the decoded title and list address filled in. A blank name keeps the
 * dialog open with an error and adds nothing. A real name closes the dialog, stores a second
 * subscription, and makes the served rule block matching requests.
 */
package adblock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adblock2.AdBlockTestSupport;
import app.download.db.AdblockSubscriptionStore;
import filters.AdBlockFilterStore;
import ratelimit.ExpiringRecord;
import rules.ResourceFilter;
import valnonix.apps.libcommon.adblock.activity.AdBlockSettingsForFiltersActivity;
import valnonix.apps.libcommon.http.LocalHttpServer;
import valnonix.apps.vd.R;

@RunWith(RobolectricTestRunner.class)
public class SubscribeDialogTest {

    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        // Resets the ad-block state so each test starts from the same subscriptions, one of which
        // the counts below expect.
        AdBlockTestSupport.reset();
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void subscribeLinkAddsListAndEmptyNameKeepsDialogOpen() {
        server.serve("/sub.txt", 200, "[Adblock Plus 2.0]\n||sub.test^");
        AdBlockSettingsForFiltersActivity activity = Robolectric.buildActivity(AdBlockSettingsForFiltersActivity.class).setup().get();
        // The list's own address has a query of its own.
        String location = server.url("/sub.txt?v=1&k=2");
        // Uri.encode escapes the list's own ? and &, so the inner query stays inside the location
        // value, and %20 in the title decodes to a space.
        String link = "abp:subscribe?location=" + Uri.encode(location) + "&title=My%20List";

        assertFalse(SubscribeDialog.show(activity, "https://news.test/page"));
        assertTrue(SubscribeDialog.show(activity, link));
        // Runs the main-looper work so the dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.nameEdit);
        EditText address = dialog.findViewById(R.id.addressEdit);
        assertEquals("My List", name.getText().toString());
        assertEquals(location, address.getText().toString());

        // Whitespace alone counts as an empty name.
        name.setText("  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.adBlockSubscribeDialogNoNameMsg),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.nameInputLayout)).getError()));
        // Still only the subscription present after the reset.
        assertEquals(1, AdblockSubscriptionStore.loadAll().size());

        name.setText("My List");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // The new subscription follows the existing one, at index 1.
        ExpiringRecord added = AdblockSubscriptionStore.loadAll().get(1);
        assertEquals("My List", added.name);
        assertEquals(location, added.url);
        // The ||sub.test^ rule served by the local server is in effect once the dialog closes.
        assertTrue(AdBlockFilterStore.getInstance().shouldBlock("http://sub.test/x", new ResourceFilter().withResourceFlag(), "https://p.test/", "p.test"));
    }
}
