/*
 * Checks thumbnail loading for list rows and saving a video frame as a PNG. A task picks a picture
 * for a file or folder, shows it in an ImageView and stores it in a cache that the manager shares
 * across rows. A folder with nothing to show caches the placeholder and leaves the row untouched.
 * The saver takes a frame from Robolectric's shadow metadata retriever and writes it as a 96 by 96
 * PNG, creating the target folder only when a frame exists.
 */
package app.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import appcontext.AdBlockPrefsHolder;
import media.ThumbnailSaver;

@RunWith(RobolectricTestRunner.class)
public class MediaThumbnailsTest {
    /**
     * Gives each test a fresh folder that JUnit deletes afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    public static Bitmap picture(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Fills the bitmap with a solid colour so the encoded image has real pixel content.
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    public static Drawable show(File file, ImageView view, ThumbnailManager manager, Drawable placeholder) throws Exception {
        ThumbnailTask task = new ThumbnailTask(file, view, manager, placeholder);
        task.execute();
        // get() waits for the background result; the idle afterwards runs the queued main-thread
        // work, after which the task must report done.
        Drawable result = task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.done);
        return result;
    }

    @Test
    public void folderRowShowsItsFirstPictureAndTheCacheAnswersAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = tmp.newFolder("album");
        // A non-picture file next to the photo, so the folder's picture has to be picked from
        // among other files.
        new File(folder, "notes.txt").createNewFile();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "photo.png"))) {
            // A 400 by 300 PNG that becomes the folder's picture, shown as a circular drawable.
            picture(400, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ThumbnailCache cache = new ThumbnailCache();
        ThumbnailManager manager = new ThumbnailManager(app, new MediaFilter(), cache);
        Drawable placeholder = new ColorDrawable(Color.GRAY);
        ImageView row = new ImageView(app);

        Drawable shown = show(folder, row, manager, placeholder);
        assertTrue(shown instanceof RoundedBitmapDrawable);
        assertTrue(((RoundedBitmapDrawable) shown).isCircular());
        assertSame(shown, row.getDrawable());
        assertSame(shown, cache.get(folder));
        // The manager holds no pending work once the task has finished.
        assertTrue(manager.futures.isEmpty());
        // a second row for the same folder is served from the cache
        assertSame(shown, show(folder, new ImageView(app), manager, placeholder));

        // nothing to show: the placeholder is cached and the row keeps its icon
        File empty = tmp.newFolder("docs");
        ImageView other = new ImageView(app);
        // The task returns null and the view gets no drawable, while the placeholder is what the
        // cache now holds for this folder.
        assertNull(show(empty, other, manager, placeholder));
        assertNull(other.getDrawable());
        assertSame(placeholder, cache.get(empty));
    }

    @Test
    public void videoThumbnailIsSavedAsPng() throws Exception {
        // Sets up the app preference holder before the saver runs.
        AdBlockPrefsHolder.init(RuntimeEnvironment.getApplication());
        File video = tmp.newFile("clip.mp4");
        // Registers a 384 by 216 frame for the video's path in the shadow retriever, so the saver
        // receives a frame.
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(video.getAbsolutePath()), -1, 384, 384, picture(384, 216));
        // The stream folder does not exist yet; the saver has to create it.
        File png = new File(tmp.getRoot(), "stream/thumbnail.png");
        new ThumbnailSaver().saveAsPng(video.getAbsolutePath(), png.getAbsolutePath());
        Bitmap saved = BitmapFactory.decodeFile(png.getAbsolutePath());
        // The 384 by 216 frame comes out as 96 by 96.
        assertEquals(96, saved.getWidth());
        assertEquals(96, saved.getHeight());

        // no frame: neither folder nor file is made
        File other = tmp.newFile("broken.mp4");
        // broken.mp4 has no registered frame, so the saver gets nothing to write.
        File none = new File(tmp.getRoot(), "none/thumbnail.png");
        new ThumbnailSaver().saveAsPng(other.getAbsolutePath(), none.getAbsolutePath());
        assertFalse(none.getParentFile().exists());
    }
}
