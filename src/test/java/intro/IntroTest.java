/*
 * Drives IntroActivity through Robolectric. First it waits for the first tutorial slide's image to
 * load. Then it pages to the storage slide and checks that the storage permission is asked for
 * once, with request code 501. Last, it taps the storage slide's picture before the permission is
 * granted and checks that delivering the grant resumes that tap as a folder-picker dialog. The
 * main looper is idled by hand so that posted work runs between steps.
 */
package intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import storage.StorageSettingsFragment;
import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.IntroActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void slidesLoadAndAGrantResumesThePendingTask() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The first fragment the activity's fragment manager holds is expected to be the first
        // tutorial slide.
        TutorialSlideFragment first = (TutorialSlideFragment) intro.getSupportFragmentManager().getFragments().get(0);
        ImageView image = first.getView().findViewById(R.id.image);
        // Polls up to 150 times at 100 ms (about 15 s), idling the main looper each time so a load
        // finished elsewhere can post its drawable to the view.
        for (int i = 0; i < 150 && image.getDrawable() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(image.getDrawable());

        // paging on from the storage slide asks for the permission once
        ((ViewPager) intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        StorageSettingsFragment storage = null;
        for (Object slide : intro.getSupportFragmentManager().getFragments()) {
            if (slide instanceof StorageSettingsFragment) storage = (StorageSettingsFragment) slide;
        }
        // storage stays null, and this line throws, if no StorageSettingsFragment was among the
        // fragments.
        assertTrue(storage.isPolicyRespected());
        // The request was made with code 501, the same code the grant is delivered with below.
        assertEquals(501, shadowOf(intro).getLastRequestedPermission().requestCode);
        // The flag is cleared once asked, so moving between slides does not ask again.
        assertTrue(!storage.requestStoragePerm);

        // a tap on the picture waits for the permission; the grant resumes it: the folder picker
        ShadowDialog.reset();
        storage.getView().findViewById(R.id.image).performClick();
        // The shadow grant makes later permission checks pass; the result call then delivers the
        // grant to the activity under code 501.
        shadowOf(intro.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        intro.onRequestPermissionsResult(501, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
