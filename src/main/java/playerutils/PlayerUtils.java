package playerutils;

import android.content.res.Resources;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;

import java.util.Locale;

import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;
import valnonix.apps.libcommon.mediaplayer.internal.CustomStyledPlayerView;

public class PlayerUtils {
	// each boost step past the maximum volume adds 2 dB, up to 10 steps
	public static final int BOOST_STEP_MB = 200;
	public static final int BOOST_MAX_STEPS = 10;

	// Runs in static initialisers, before any Context exists.
	public static float dpToPx(int dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}

	/**
	 * [h:]m:ss of the absolute value; the caller adds the sign.
	 */
	public static String formatTime(long ms) {
		long seconds = Math.abs(ms) / 1000;
		long h = seconds / 3600, m = (seconds / 60) % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
	}

	/**
	 * Steps the music stream by one. Past the maximum, a gesture that started there raises the
	 * loudness boost instead; lowering takes the boost down first.
	 */
	public static void changeVolume(AudioManager audioManager, CustomStyledPlayerView view, boolean raise, boolean startedAtMax) {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		LoudnessEnhancer enhancer = VideoPlayerActivity.loudnessEnhancer;
		int boost = 0;
		if (enhancer != null && volume == max) {
			try {
				boost = Math.round(enhancer.getTargetGain() / BOOST_STEP_MB);
			} catch (RuntimeException ignore) {
				// the effect may be gone with its audio session
			}
		}
		if (enhancer != null && volume == max && (boost > 0 || (raise && startedAtMax))) {
			boost = Math.max(0, Math.min(BOOST_MAX_STEPS, boost + (raise ? 1 : -1)));
			try {
				enhancer.setTargetGain(boost * BOOST_STEP_MB);
				enhancer.setEnabled(boost > 0);
			} catch (RuntimeException ignore) {
				boost = 0;
			}
		} else {
			volume = Math.max(0, Math.min(max, volume + (raise ? 1 : -1)));
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
		view.setIconVolume(volume > 0);
		view.setCustomErrorMessage(" " + (volume + boost));
		view.setHighlight(boost > 0);
	}
}
