/*
 * Drives the main screen under Robolectric with prepared preference counters, then checks which
 * prompt sheet appears and what each of its buttons stores or launches. Each test writes the
 * positive-action counter straight into the prompt's own preferences and rebuilds the main
 * activity through openMainScreen. It then inspects the latest dialog and the next started
 * activity. The tutorial-shown key is set before every test. A last test checks a helper that
 * reads an eight-byte big-endian field.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;

import appcontext.AdBlockPrefsHolder;
import download.RatingPrompt;
import intro.BaseIntroActivity;
import ratingbar.StarRatingBar;
import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.FeedBackActivity;
import valnonix.apps.vd.activity.MasterActivity;

/**
 * The rating and Go-Pro prompts that the main screen shows after enough positive actions.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

    /**
     * apply() updates the in-memory preferences at once, so the activity built right after this
     * call already sees the new counter.
     */
    private static void setCount(SharedPreferences prefs, int count) {
        prefs.edit().putInt("POSITIVE_ACTION_COUNT_KEY", count).apply();
    }

    @Before
    public void introAlreadyShown() {
        // Runs before each test so that every activity built here starts with the tutorial key
        // already true in the shared app preferences.
        AdBlockPrefsHolder.prefs.edit().putBoolean(BaseIntroActivity.TUTORIAL_SHOWN_KEY, true).apply();
    }

    private static Dialog openMainScreen() {
        // Clears Robolectric's record of dialogs first, so a null return means this launch showed
        // none rather than handing back one from an earlier launch.
        ShadowDialog.reset();
        // setup() takes the activity through create, start and resume, which is where the prompt
        // check runs.
        Robolectric.buildActivity(MasterActivity.class).setup();
        return ShadowDialog.getLatestDialog();
    }

    private static Intent nextStarted() {
        // Takes the next recorded launch from the application, so each call consumes one started
        // intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void goProDialogAfterThreePositiveActionsAndItsButtons() {
        SharedPreferences prefs = PromoHelper.getPrefs().prefs;
        // A count of 2 shows nothing; 3 is the first count at which the sheet appears, and showing
        // it stores the last-shown time.
        setCount(prefs, 2);
        assertNull(openMainScreen());
        setCount(prefs, 3);
        Dialog sheet = openMainScreen();
        assertTrue(sheet.isShowing());
        assertTrue(prefs.contains("LAST_SHOWN_TIME_KEY"));
        // Later saves nothing; the 30 days now count from this showing
        sheet.findViewById(R.id.laterButton).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(PromoHelper.shouldShowGoProDialog());

        // Removing the last-shown time makes the sheet eligible again while the counter still
        // holds 3, so each button can be tried on a fresh showing.
        prefs.edit().remove("LAST_SHOWN_TIME_KEY").apply();
        sheet = openMainScreen();
        sheet.findViewById(R.id.positiveButton).performClick();
        assertTrue(nextStarted().getDataString().startsWith("market://details?id="));

        prefs.edit().remove("LAST_SHOWN_TIME_KEY").apply();
        openMainScreen().findViewById(R.id.neverButton).performClick();
        // The never button stores a flag, after which the helper reports the sheet should no
        // longer show.
        assertTrue(prefs.getBoolean("NEVER_SHOW_KEY", false));
        assertFalse(PromoHelper.shouldShowGoProDialog());
    }

    @Test
    public void ratingPromptSendsLowRatingsToFeedbackAndIsAskedOnce() {
        // The rating prompt keeps its own preference store, and a count of 1 is already enough for
        // it to appear.
        SharedPreferences prefs = RatingPrompt.getRatingStore().prefs;
        setCount(prefs, 1);
        Dialog sheet = openMainScreen();
        StarRatingBar bar = sheet.findViewById(R.id.ratingBar);
        // Child 1 is the second star, a low rating, which sends the user to the feedback screen
        // instead of the store and marks the prompt as asked.
        bar.getChildAt(1).performClick();
        sheet.findViewById(R.id.ratingRateButton).performClick();
        assertEquals(FeedBackActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(RatingPrompt.shouldShowRating());

        // Clearing the store removes the asked record, so the prompt shows again for the
        // high-rating case.
        prefs.edit().clear().apply();
        setCount(prefs, 1);
        sheet = openMainScreen();
        ((StarRatingBar) sheet.findViewById(R.id.ratingBar)).getChildAt(4).performClick();
        sheet.findViewById(R.id.ratingRateButton).performClick();
        // Child 4, the fifth star, leads to the app's own store page.
        assertEquals("market://details?id=valnonix.apps.vd", nextStarted().getDataString());
    }

    @Test
    public void readsAnUnsignedEightByteFieldWhole() {
        // The bytes 00 00 00 01 00 00 00 02 read big-endian give 2^32 + 2 = 0x100000002; the ninth
        // byte, 7, is left unread, so the position stops at 8.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[]{0, 0, 0, 1, 0, 0, 0, 2, 7});
        assertEquals(0x100000002L, PromoHelper.readUInt64(buffer));
        assertEquals(8, buffer.position());
    }
}
