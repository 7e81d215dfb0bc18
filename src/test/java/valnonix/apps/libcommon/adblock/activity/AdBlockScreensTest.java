/*
 * Exercises three ad-block screens under Robolectric: the filter list screen, the white list
 * screen and the settings screen. setUp resets the shared ad-block state and starts a fresh local
 * HTTP server for each test, and tearDown stops it. The filter list test checks that removals
 * reach the stores only when the screen stops. The white list test checks that hosts are
 * validated, reduced to their host name and broadcast on change. The settings test checks that the
 * switches, the manual update and the links load lists, warn once and start the right screens.
 */
package valnonix.apps.libcommon.adblock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import adblock2.AdBlockTestSupport;
import adblock2.FilterManager;
import adblock2.NocoinList;
import app.download.db.AdblockSubscriptionStore;
import app.download.db.WhitelistStore;
import app.download.ui.FactoryDownloadFragment;
import appcontext.AdBlockPrefsHolder;
import core.AppServices;
import core.DownloadPartSerializer;
import db.dao.DaoRegistry;
import filters.AdBlockFilterStore;
import filters.MinerFilterStore;
import rules.FilterEngine;
import storage.ListStorage;
import valnonix.apps.libcommon.http.LocalHttpServer;
import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.MasterActivity;

@RunWith(RobolectricTestRunner.class)
public class AdBlockScreensTest {

    /**
     * A fresh server for each test, so paths served in one test do not answer in another.
     */
    private LocalHttpServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first because the stores are reached through static instances that outlive a single
        // test.
        AdBlockTestSupport.reset();
        server = new LocalHttpServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Robolectric gives the RecyclerView no size of its own, so it is measured and laid out at
     * 1000 by 2000 pixels to bind its rows. Without that, findViewHolderForAdapterPosition finds
     * no holder for the asked position.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.removeButton).performClick();
    }

    private static AlertDialog latestDialog() {
        // Idled first so that work queued by the click that shows the dialog has run before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void filterListsScreenRemovesListsWhenLeft() {
        // With ad blocking off, the test builds the state itself: the task records a second
        // subscription, and both lists go into the engine with one rule each.
        AdBlockPrefsHolder.prefs.edit().putBoolean("adBlockEnable", false).commit();
        new FilterManager.AddFilterTask("Other", "http://lists.test/other.txt").executeOnExecutor(AppServices.getExecutor());
        FilterManager.addFilterToEngine(AdBlockTestSupport.parse("https://easylist.to/easylist/easylist.txt", "||easy.test^"));
        FilterManager.addFilterToEngine(AdBlockTestSupport.parse("http://lists.test/other.txt", "||other.test^"));
        ActivityController<AdBlockSettingsForFiltersActivity> controller = Robolectric.buildActivity(AdBlockSettingsForFiltersActivity.class).setup();
        AdBlockSettingsForFiltersActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.activeFilterList);
        // Two rows, one per subscription.
        assertEquals(2, activity.filterAdapter.getItemCount());

        // The second, user-added list leaves the adapter at once, with no confirmation.
        clickRow(list, 1);
        assertEquals(1, activity.filterAdapter.getItemCount());
        // EasyList asks first
        clickRow(list, 0);
        // The first list is removed only after the positive button is pressed; until then its row
        // stays.
        AlertDialog confirm = latestDialog();
        assertTrue(confirm.isShowing());
        assertEquals(1, activity.filterAdapter.getItemCount());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.filterAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activeFilterListEmptyView).getVisibility());
        // The store still holds both subscriptions, since removals made on the screen are kept
        // only in the adapter while it is shown.
        assertEquals(2, AdblockSubscriptionStore.loadAll().size());

        // Stopping the screen writes the removals through: the subscription store is empty, the
        // engine holds no lists, and a host from the removed list is no longer blocked.
        controller.pause().stop();
        assertTrue(AdblockSubscriptionStore.loadAll().isEmpty());
        assertTrue(AdBlockFilterStore.getInstance().engine.filterLists.isEmpty());
        assertFalse(AdBlockTestSupport.blocks(AdBlockFilterStore.getInstance(), "http://easy.test/"));
    }

    @Test
    public void whiteListScreenAddsRefusesRemovesAndBroadcasts() {
        // The store is seeded with one host and normalized before the screen opens, so the adapter
        // starts with that one row.
        WhitelistStore store = DaoRegistry.getAdblockWhitelistDao();
        store.allowedDomains.add("old.test");
        store.normalize();
        // The screen is opened with a page address as its argument, and the add dialog proposes
        // that page's host name.
        Intent intent = new Intent(AdBlockPrefsHolder.context, AdBlockSettingsForWhiteListActivity.class)
                .putExtras(DownloadPartSerializer.toArguments("https://www.shop.test/cart"));
        ActivityController<AdBlockSettingsForWhiteListActivity> controller = Robolectric.buildActivity(AdBlockSettingsForWhiteListActivity.class, intent).setup();
        AdBlockSettingsForWhiteListActivity activity = controller.get();
        assertEquals(1, activity.hostAdapter.getItemCount());

        activity.findViewById(R.id.addButton).performClick();
        AlertDialog dialog = latestDialog();
        EditText host = dialog.findViewById(R.id.hostEdit);
        assertEquals("www.shop.test", host.getText().toString());
        // "localhost" is refused: the dialog stays open and the input layout shows the invalid
        // host message.
        host.setText("localhost");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.adBlockWhiteInvalidHostNameMessage),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.hostInputLayout)).getError()));
        // A full address with scheme, port and path is accepted and cut down to its host. The
        // dialog closes and the adapter gains a row.
        host.setText("https://www.shop.test:8080/cart");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, activity.hostAdapter.getItemCount());
        assertTrue(new ListStorage(2).getItems().contains("shop.test"));

        // The row index is looked up, since the test does not fix the adapter's order of hosts.
        int old = activity.hostAdapter.visibleHostnames.indexOf("old.test");
        clickRow(activity.findViewById(R.id.hostList), old);
        // The removal shows at once in both the adapter and the store's allowed domains.
        assertEquals(Arrays.asList("www.shop.test"), activity.hostAdapter.visibleHostnames);
        assertFalse(store.allowedDomains.contains("old.test"));

        // After stopping, the broadcasts sent must name the removed host and the added one. They
        // are compared as sets, since their order is not checked.
        controller.pause().stop();
        List<String> broadcast = new ArrayList<>();
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if (sent.getAction().equals("ADBLOCK_WHITE_LIST_MODIFIED_MSG")) {
                broadcast.add(sent.getStringExtra("ADBLOCK_WHITE_LIST_MODIFIED_MSG_HOSTNAME_PARAM"));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("old.test", "www.shop.test")), new HashSet<>(broadcast));
    }

    @Test
    public void settingsScreenSwitchesUpdateAndLinks() {
        // Serves a one-rule ad list and a one-rule miner list. The subscription points at the
        // first, and the miner list's address is set to the second.
        server.serve("/list.txt", 200, "[Adblock Plus 2.0]\n||ads.test^");
        server.serve("/nocoin.txt", 200, "[Adblock Plus 2.0]\n||coinhive.test^");
        AdBlockTestSupport.setSubscription(server.url("/list.txt"), 0);
        NocoinList.nocoinUrl = server.url("/nocoin.txt");
        // the main screen's menu opens it for the page shown in the browser
        MasterActivity main = Robolectric.buildActivity(MasterActivity.class).setup().get();
        ((FactoryDownloadFragment) main.browserFactory.getInstance()).tabs.selected.webView.loadUrl("https://www.shop.test/");
        // Earlier started activities are cleared, so the next one read is the one the menu item
        // started.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(R.id.adBlockSettingsMenuItem);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The settings screen is built from the very intent the menu started, so it carries the
        // browser page's address.
        AdBlockSettingsActivity activity = Robolectric.buildActivity(AdBlockSettingsActivity.class, intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Both switches and the update policy must be present in the preference screen.
        assertNotNull(fragment.findPreference("adBlockEnable"));
        assertNotNull(fragment.findPreference("minerBlockEnable"));
        assertNotNull(fragment.findPreference("adBlockFilterListUpdatePolicy"));

        // the manual update downloads the expired lists and the miner list
        Preference update = fragment.findPreference("adBlockFilterListUpdate");
        // The blocks are checked right after the click, so the download must finish within the
        // handler; true marks the click as handled.
        assertTrue(update.getOnPreferenceClickListener().onPreferenceClick(update));
        assertTrue(AdBlockTestSupport.blocks(AdBlockFilterStore.getInstance(), "http://ads.test/"));
        assertTrue(AdBlockTestSupport.blocks(MinerFilterStore.getInstance(), "http://coinhive.test/"));

        // switching ad blocking on loads the lists into an empty store
        AdBlockFilterStore.getInstance().engine = new FilterEngine();
        AdBlockPrefsHolder.prefs.edit().putBoolean("adBlockEnable", false).commit();
        AdBlockPrefsHolder.prefs.edit().putBoolean("adBlockEnable", true).commit();
        assertTrue(AdBlockTestSupport.blocks(AdBlockFilterStore.getInstance(), "http://ads.test/"));

        // switching miner blocking off warns once
        AdBlockPrefsHolder.prefs.edit().putBoolean("minerBlockEnable", false).commit();
        AlertDialog warning = latestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the warning records that it was shown, and that flag is what limits it to
        // once.
        assertTrue(AdBlockPrefsHolder.prefs.getBoolean("wasMinerBlockDisableDialogShown", false));

        Preference whiteList = fragment.findPreference("adBlockWhiteList");
        // The white list link starts its screen with the browser page's address as argument, which
        // getUrlFromIntent reads back.
        whiteList.getOnPreferenceClickListener().onPreferenceClick(whiteList);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdBlockSettingsForWhiteListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.shop.test/", DownloadPartSerializer.getUrlFromIntent(started));
        Preference manage = fragment.findPreference("adBlockFilterListManage");
        // The manage link starts the filter list screen.
        manage.getOnPreferenceClickListener().onPreferenceClick(manage);
        assertEquals(AdBlockSettingsForFiltersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
