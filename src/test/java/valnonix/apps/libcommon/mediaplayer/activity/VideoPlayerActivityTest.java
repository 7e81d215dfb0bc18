/*
 * Drives the video player screen under Robolectric with a generated silent WAV file, with an
 * unreadable file and with no file at all. wav writes the test media. waitFor advances the main
 * looper alongside real time until a condition holds. drag sends one touch gesture through the
 * player view. The tests read the activity's static player, controller, snackbar and brightness
 * state to check playback start, audio session tracking, tap and drag gestures, error details, the
 * volume boost and cleanup on destroy.
 */
package valnonix.apps.libcommon.mediaplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import playerutils.PlayerUtils;
import valnonix.apps.libcommon.mediaplayer.internal.CustomStyledPlayerView;
import valnonix.apps.vd.R;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // 8 kHz, 8-bit mono PCM: one byte per sample
    public static File wav(File file, int seconds) throws Exception {
        // Length of the data chunk: 8000 one-byte samples a second, so 40 seconds give 320000
        // bytes.
        int size = 8000 * seconds;
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.writeBytes("RIFF");
            // WAV fields are little-endian but RandomAccessFile writes big-endian, hence each
            // reverseBytes. The RIFF length is the 44-byte header less its first 8 bytes, so 36,
            // plus the data.
            out.writeInt(Integer.reverseBytes(36 + size));
            out.writeBytes("WAVEfmt ");
            // Format chunk of 16 bytes: format 1 (PCM), one channel, 8000 Hz, 8000 bytes a second,
            // block align 1 and 8 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeInt(Integer.reverseBytes(8000));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 8));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(size));
            // All-zero samples, so the file is silent.
            out.write(new byte[size]);
        }
        return file;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Stops after 2000 rounds of at least 10 ms each, then fails if the condition still does
        // not hold.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            // the clock goes no faster than real time: the player loads on threads of its own, and
            // a load that the clock outruns counts as stuck playback
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    // A finger put down at the first point, moved through the others and lifted.
    public static void drag(CustomStyledPlayerView view, float... xy) {
        // Every event shares the down time; each move is 20 ms after the one before, and the lift
        // comes 20 ms after the last move. With one point only, the down is followed straight by
        // the lift, which makes a tap.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        long t = down;
        for (int i = 2; i < xy.length; i += 2)
            view.dispatchTouchEvent(MotionEvent.obtain(down, t += 20, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, t + 20, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsAVideoWithGestures() throws Exception {
        // shorter than the player's 50 s buffer, so it loads whole: the shadow audio track takes
        // samples as fast as they come, and playback that outran a load in progress counted as stuck
        Intent intent = new Intent().setData(Uri.fromFile(wav(tmp.newFile("clip.wav"), 40)));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();
        CustomStyledPlayerView view = activity.playerView;
        // playback starts once the controller is fully shown, and reaches READY
        waitFor(() -> VideoPlayerActivity.playbackReady);
        // No playback is left pending once the player is ready.
        assertTrue(activity.pendingPlayback == null);
        // The duration in milliseconds matches the 40-second file.
        assertEquals(40000, VideoPlayerActivity.player.getDuration());

        // the loudness enhancer follows the audio session
        LoudnessEnhancer first = VideoPlayerActivity.loudnessEnhancer;
        assertNotNull(first);
        // A new audio session must replace the enhancer with a new instance.
        VideoPlayerActivity.player.setAudioSessionId(4711);
        assertNotNull(VideoPlayerActivity.loudnessEnhancer);
        assertNotSame(first, VideoPlayerActivity.loudnessEnhancer);

        // paused, a tap shows the hidden controller
        VideoPlayerActivity.player.setPlayWhenReady(false);
        // Seeks to 2 s while paused, which is where the drag below starts from.
        VideoPlayerActivity.player.seekTo(2000);
        waitFor(() -> VideoPlayerActivity.player.getPlaybackState() == Player.STATE_READY);
        view.hideController();
        // Waits until the hide has taken effect, so the tap meets a hidden controller.
        waitFor(() -> !VideoPlayerActivity.controllerVisible);
        float midX = view.getWidth() / 2f, midY = view.getHeight() / 2f;
        // A single point, so the gesture is a tap at the centre.
        drag(view, midX, midY);
        waitFor(() -> VideoPlayerActivity.controllerVisible);

        // a drag to the right seeks forward one second per step
        view.hideController();
        waitFor(() -> !VideoPlayerActivity.controllerVisible);
        // Six points 20 pixels apart make five moves. They take the position from 2 s to 6 s,
        // which the message shows as "+0:04".
        drag(view, 60, midY, 80, midY, 100, midY, 120, midY, 140, midY, 160, midY);
        assertEquals(6000, VideoPlayerActivity.player.getCurrentPosition());
        TextView message = view.findViewById(R.id.exo_error_message);
        assertEquals("+0:04", message.getText().toString());

        // an upward drag on the left half steps the brightness up from automatic
        drag(view, 60, 300, 60, 280, 60, 260, 60, 240, 60, 220, 60, 200);
        assertEquals(3, VideoPlayerActivity.brightnessController.level);
        assertEquals(Math.pow(0.064 + 0.0312 * 3, 2), activity.getWindow().getAttributes().screenBrightness, 1e-4);
        // The level is shown with a leading space.
        assertEquals(" 3", message.getText().toString());

        // Destroying the activity must clear the static player and the static enhancer.
        controller.pause().stop().destroy();
        assertTrue(VideoPlayerActivity.player == null && VideoPlayerActivity.loudnessEnhancer == null);
    }

    @Test
    public void unplayableFileShowsAnErrorWithDetailsAndATouchDismissesIt() throws Exception {
        // Text saved as an .mp4 cannot be played, so the player shows its error snackbar.
        File junk = tmp.newFile("junk.mp4");
        Files.write(junk.toPath(), "not a video".getBytes());
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().setData(Uri.fromFile(junk))).setup();
        waitFor(() -> VideoPlayerActivity.snackbar != null && VideoPlayerActivity.snackbar.isShown());
        // The snackbar's action opens a dialog with the error details, whose message must not be
        // empty.
        VideoPlayerActivity.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView details = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(details.getText().length() > 0);
        ShadowDialog.getLatestDialog().dismiss();

        // A tap on the player view must dismiss the error snackbar.
        drag(controller.get().playerView, 100, 100);
        waitFor(() -> !VideoPlayerActivity.snackbar.isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void volumeStepsAndBoostsPastTheMaximum() throws Exception {
        // Started with no data, so nothing plays; the test uses only the activity's views, its
        // audio manager and its enhancer.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent()).setup();
        CustomStyledPlayerView view = controller.get().playerView;
        AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // One below the maximum, so the first raise reaches the maximum and the second is held
        // there.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max - 1, 0);
        TextView message = view.findViewById(R.id.exo_error_message);

        // a gesture that did not start at the maximum stops there
        PlayerUtils.changeVolume(audio, view, true, false);
        PlayerUtils.changeVolume(audio, view, true, false);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // No boost yet, so the target gain stays 0.
        assertEquals(0, VideoPlayerActivity.loudnessEnhancer.getTargetGain(), 0);
        // one that started there boosts, and lowering takes the boost down first
        PlayerUtils.changeVolume(audio, view, true, true);
        // One boost step sets the gain to 200, and the message shows one level past the maximum.
        assertEquals(200, VideoPlayerActivity.loudnessEnhancer.getTargetGain(), 0);
        assertEquals(" " + (max + 1), message.getText().toString());
        // The first lowering takes the gain back to 0, and the second lowers the stream to max -
        // 1.
        PlayerUtils.changeVolume(audio, view, false, true);
        PlayerUtils.changeVolume(audio, view, false, true);
        assertEquals(0, VideoPlayerActivity.loudnessEnhancer.getTargetGain(), 0);
        assertEquals(max - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // the message takes the bars' insets, so nothing below it applies them again
        WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(48, 0, 48, 20)).build();
        // The message view consumes the 48-pixel left inset, so the insets it returns have a left
        // inset of 0.
        assertEquals(0, message.dispatchApplyWindowInsets(insets).getSystemWindowInsetLeft());

        // A negative time shows as its absolute value, and hours appear only when needed: 3725000
        // ms is 1 h 2 min 5 s.
        assertEquals("0:03", PlayerUtils.formatTime(-3000));
        assertEquals("1:02:05", PlayerUtils.formatTime(3725000));
        // With no data, playback never becomes ready.
        assertFalse(VideoPlayerActivity.playbackReady);
        controller.pause().stop().destroy();
    }
}
