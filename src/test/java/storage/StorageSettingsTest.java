/*
 * Drives the storage settings slide of the intro screen under Robolectric, and checks how
 * secondary storage roots are found from app folder paths. The first test seeds a download folder
 * holding one file and opens the third slide. It then picks the public Downloads folder in the
 * chooser dialog and expects the preference, the file and the slide's text to follow the pick. The
 * second test feeds two app folder paths into StoragePaths and checks which root counts as the SD
 * card and which paths lie on it.
 */
package storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.storage2.StoragePathFinder;
import settings.AppPreferences;
import storage2.StoragePaths;
import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.IntroActivity;
import volumes.StorageVolumes;

@RunWith(RobolectricTestRunner.class)
public class StorageSettingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheDownloadFolderAndMovesItsFilesToThePickedOne() throws Exception {
        // The preference must point at a real folder with a file in it, so the move shows as the
        // file appearing in the picked folder and vanishing from this one.
        File old = tmp.newFolder("old");
        new File(old, "a.mp4").createNewFile();
        AppPreferences.setDownloadDir(old.getAbsolutePath());
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the grant is in place for everything done from
        // setup on.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the roots of this test's storage, not those an earlier test found
        StorageVolumes.instance = null;

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Index 2 is the storage slide, and the cast below reads the same position from the slide
        // list. Idling the main looper lets the page change and the fragment's view creation run
        // before its text is read.
        activity.getPager().setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        StorageSettingsFragment slide = (StorageSettingsFragment) activity.getSlides().get(2);
        assertEquals(old.getAbsolutePath(), slide.auxDescriptionView.getText().toString());

        // A click on the slide's image opens the folder chooser; the latest dialog shown is taken
        // as that chooser.
        slide.getView().findViewById(R.id.image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String target = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        // The row to click is found by the target's place in the finder's candidate paths, so the
        // dialog must list those paths in the same order.
        int index = ((StoragePathFinder) StorageVolumes.getInstance().pathFilter).candidatePaths.indexOf(target);
        // performItemClick takes the index both as position and as row id; no row view is needed.
        choices.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();

        // Once the click has run, the preference, the file's place and the slide text must all
        // show the picked folder.
        assertEquals(target, AppPreferences.getDownloadDir());
        assertTrue(new File(target, "a.mp4").exists());
        assertFalse(new File(old, "a.mp4").exists());
        assertEquals(target, slide.auxDescriptionView.getText().toString());
    }

    @Test
    public void findsTheSdCardRootByTheSuffixAllAppFoldersShare() {
        // "0/Android/..." and "sd0/Android/..." share a "0" before the common suffix; it is no
        // part of the suffix, as no separator stands before it
        StoragePaths paths = new StoragePaths(RuntimeEnvironment.getApplication()) {
            @Override
            public List<String> getExternalFilesPaths() {
                return new ArrayList<>(Arrays.asList("/storage/emulated/0/Android/data/valnonix.apps.vd",
                        "/storage/sd0/Android/data/valnonix.apps.vd"));
            }
        };
        // Only the card path yields a root: the part before the shared suffix, "/storage/sd0". The
        // emulated path's root is not in the secondary list.
        assertEquals(Collections.singletonList("/storage/sd0"), paths.getSecondaryRoots());

        StorageVolumes volumes = new StorageVolumes(paths);
        assertTrue(volumes.isOnSdCard("/storage/sd0/Movies"));
        assertFalse(volumes.isOnSdCard("/storage/emulated/0/Movies"));
        // "/storage/sd00" begins with the same characters as the root but names another folder, so
        // the check must go by whole path parts.
        assertFalse(volumes.isOnSdCard("/storage/sd00/Movies"));
    }
}
