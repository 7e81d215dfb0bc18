/*
 * Robolectric tests of the app's start with MyApplication as the test application. The first
 * checks what its startup has set up, then draws the laid-out main screen into a bitmap and saves
 * it. The second follows the download-service intents the app sends as its first activity starts,
 * goes to the background and comes back.
 */
package valnonix.apps.vd.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

import appcontext.AdBlockPrefsHolder;
import valnonix.apps.vd.R;
import valnonix.apps.vd.activity.MasterActivity;

/**
 * The app's start. Run alone, it is also the start command: it writes the first screen to
 * target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsAndOpensTheMainScreen() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Robolectric creates the application class declared by the app, so its onCreate setup has
        // run before the test body.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(AdBlockPrefsHolder.prefs);
        assertNotNull(app.foregroundTracker);

        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());

        // The decor view was laid out by setup(), so its size is known; createBitmap throws on a
        // zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The buildDir system property, when set, replaces the default target directory.
        File out = new File(System.getProperty("buildDir", "target"), "first-screen.png");
        // Creates the output directory when it is missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    @Test
    public void foregroundAndBackgroundReachTheApp() {
        MyApplication app = MyApplication.getInstance();
        ShadowApplication shadow = Shadows.shadowOf((Application) app);
        ActivityController<MasterActivity> first = Robolectric.buildActivity(MasterActivity.class).setup();
        // The first activity start sends two service intents, in this order: the app-start event,
        // then entering the foreground.
        assertEquals("DOWNLOAD_ON_APPLICATION_START", shadow.getNextStartedService().getAction());
        assertEquals("DOWNLOAD_ON_APPLICATION_ENTER_FOREGROUND", shadow.getNextStartedService().getAction());
        assertTrue(app.inForeground);

        // Pausing and stopping the only activity takes the app to the background.
        first.pause().stop();
        assertTrue(!app.inForeground);

        // Back in the foreground: the app-start event went out once only.
        Robolectric.buildActivity(MasterActivity.class).setup();
        Intent next = shadow.getNextStartedService();
        assertEquals("DOWNLOAD_ON_APPLICATION_ENTER_FOREGROUND", next.getAction());
        // Null means nothing else was started, so app start was not sent a second time.
        assertNull(shadow.getNextStartedService());
        assertTrue(app.inForeground);
    }
}
