/*
 * Checks how MediaScanner reports files to the system media scanner and removes entries from the
 * media store. Scans use the app's own scanner on a temporary Downloads tree, and the paths handed
 * to the system are read back from Robolectric's media scanner shadow. Removal runs against a stub
 * content provider under the "media" authority that only records the delete calls it receives. A
 * locked-app variant shows that scanning is skipped while the PIN lock is on.
 */
package media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.pinlock.PinLockSettings;
import valnonix.apps.vd.activity.PinEnterActivityTest;
import appcontext.AdBlockPrefsHolder;
import valnonix.apps.vd.application.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {
    /**
     * Gives each test its own temporary directory, so repeated folder() calls never collide.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // The lock is static state: it would stay on for the tests after this class.
    @After
    public void unlock() {
        // Runs after every test, including those started under LockedApp.
        PinEnterActivityTest.reset();
    }

    // The app as it starts with the PIN lock on and a PIN stored.
    public static class LockedApp extends MyApplication {
        @Override
        public void onCreate() {
            AdBlockPrefsHolder.init(this);
            PinLockSettings.settings.prefs.edit().putBoolean("pinLockEnabled", true).commit();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("PASSCODE", "1234").commit();
            super.onCreate();
        }
    }

    // Records the deletes that reach the media store.
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static, so the test clears it before use.
         */
        public static List<String> deletes = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri uri, String selection, String[] args) {
            deletes.add(uri + " " + selection + " " + Arrays.toString(args));
            return 1;
        }
    }

    /**
     * Builds Downloads with clip.mp4, album/photo.jpg, and a private folder whose .nomedia marker
     * should hide secret.mp4.
     */
    public File folder() throws Exception {
        File dir = tmp.newFolder("Downloads");
        new File(dir, "clip.mp4").createNewFile();
        new File(dir, "album").mkdir();
        new File(dir, "album/photo.jpg").createNewFile();
        new File(dir, "private").mkdir();
        new File(dir, "private/.nomedia").createNewFile();
        new File(dir, "private/secret.mp4").createNewFile();
        return dir;
    }

    @Test
    public void scanHandsEveryFileOutsideNomediaFoldersToTheSystem() throws Exception {
        File dir = folder();
        MyApplication.getInstance().getMediaScanner().scanPath(dir.getAbsolutePath());
        // Only the two visible files are expected. The directories, private/secret.mp4 and the
        // .nomedia file itself are not.
        assertEquals(new HashSet<>(Arrays.asList(new File(dir, "clip.mp4").getAbsolutePath(),
                new File(dir, "album/photo.jpg").getAbsolutePath())), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    @Config(application = LockedApp.class)
    public void nothingIsScannedWhileThePinLockHidesTheFolder() throws Exception {
        MyApplication.getInstance().getMediaScanner().scanPath(folder().getAbsolutePath());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void removalDeletesTheRowAndAllBelowButNeverTheRoot() {
        MediaStoreProvider.deletes.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaScanner scanner = new MediaScanner(RuntimeEnvironment.getApplication(), new MyApplication.NoopListener());
        // A single removal issues two deletes: the exact _data row and a LIKE match on "path/%"
        // for everything below it.
        scanner.removeFile(new File("/sdcard/Movies"));
        // The root "/" and the empty path must cause no delete at all; the expected array below
        // has only the two deletes for /sdcard/Movies.
        scanner.removeFromMediaStore("/");
        scanner.removeFromMediaStore("");
        assertArrayEquals(new String[]{
                "content://media/external/file _data=? [/sdcard/Movies]",
                "content://media/external/file _data LIKE ? [/sdcard/Movies/%]"}, MediaStoreProvider.deletes.toArray());
    }
}
