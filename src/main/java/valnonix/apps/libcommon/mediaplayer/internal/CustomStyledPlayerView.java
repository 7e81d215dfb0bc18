/*
 * Turns touches on the player view into controller toggles, horizontal seeking and vertical
 * brightness or volume changes, reading and driving the player state held statically in
 * VideoPlayerActivity. onTouchEvent decides for each touch sequence whether to feed the
 * GestureDetector, which then calls onDown, onSingleTapUp and onScroll back on this same object.
 * onScroll picks one gesture mode per sequence from the summed scroll distances and shows each
 * step in the message label. On ACTION_UP, onTouchEvent undoes the temporary state: it restores
 * the controller timeout, schedules the label to clear and resumes playback if the gesture paused
 * it.
 */
package valnonix.apps.libcommon.mediaplayer.internal;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.snackbar.Snackbar;

import valnonix.apps.libcommon.mediaplayer.activity.VideoPlayerActivity;
import valnonix.apps.vd.R;

import playerutils.BrightnessController;
import playerutils.PlayerUtils;

import helpers.Util;

public final class CustomStyledPlayerView extends StyledPlayerView implements GestureDetector.OnGestureListener {
    /**
     * Scrolls whose first touch lies within this distance of any view edge are ignored by
     * onScroll.
     */
    public static final float EDGE_MARGIN_PX = PlayerUtils.dpToPx(24);
    /**
     * Summed scroll needed to start a seek or a brightness/volume step; once seeking, each further
     * seek step needs only SEEK_THRESHOLD_PX.
     */
    public static final float SCROLL_THRESHOLD_PX = PlayerUtils.dpToPx(16);
    public static final float SEEK_THRESHOLD_PX = PlayerUtils.dpToPx(8);
    public final GestureDetectorCompat gestureDetector;
    public AudioManager audioManager;
    // 1 = seeking, 2 = brightness/volume, 3 = no gesture chosen yet
    public int gestureMode = 3;
    /**
     * Running sums of scroll deltas since the last step: scrollDistanceY sums the horizontal
     * distanceX and drives seeking, while scrollDistanceX sums the vertical distanceY and drives
     * brightness or volume. Zero means no scroll has been seen since onDown.
     */
    public float scrollDistanceX = 0, scrollDistanceY = 0;
    public boolean gestureEnabled;
    /**
     * durationMs and seekBasePositionMs are captured once when a seek gesture starts; seekOffsetMs
     * is the signed total of 1000 ms steps from that base.
     */
    public long durationMs, seekBasePositionMs, seekOffsetMs;
    /**
     * The first two flags snapshot volume and brightness when a vertical gesture starts;
     * resumeAfterGesture records that a seek paused playback, so ACTION_UP can restart it.
     */
    public boolean streamAtMaxVolume = false, brightnessAtMin = false, resumeAfterGesture;
    public TextView errorMessageView;
    /**
     * Clears the message label; it is posted 400 ms after a non-seek gesture ends and cancelled by
     * the next ACTION_DOWN, so a quick follow-up gesture keeps the label.
     */
    public Runnable hideControlsTask = () -> setCustomErrorMessage(null);

    public CustomStyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        gestureDetector = new GestureDetectorCompat(context, this);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The label is looked up in the layout inflated by the StyledPlayerView constructor, so
        // this lookup must follow super.
        errorMessageView = findViewById(R.id.exo_error_message);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Zero accumulators mark the sequence as unarmed, so its first onScroll only arms them.
        scrollDistanceX = scrollDistanceY = 0;
        gestureMode = 3;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap first reveals a hidden controller; when it is visible, the tap hides it only if
        // hide-on-touch is set and playback is ready, and is consumed either way.
        if (!VideoPlayerActivity.controllerVisible) {
            showController();
            return true;
        }
        if (getControllerHideOnTouch()) {
            if (VideoPlayerActivity.playbackReady) {
                hideController();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Gestures starting within EDGE_MARGIN_PX of any border are left alone and do not even arm
        // the accumulators.
        if (e1.getY() < EDGE_MARGIN_PX || e1.getX() < EDGE_MARGIN_PX
                || e1.getY() > getHeight() - EDGE_MARGIN_PX || e1.getX() > getWidth() - EDGE_MARGIN_PX)
            return false;
        if (scrollDistanceX != 0 && scrollDistanceY != 0) {
            // Horizontal movement only accumulates while the mode is undecided or already seeking;
            // because of short-circuiting, a vertical gesture stops adding to scrollDistanceY.
            if ((gestureMode == 1 || gestureMode == 3) &&
                    ((Math.abs(scrollDistanceY += distanceX) > SCROLL_THRESHOLD_PX)
                            || (gestureMode == 1 && Math.abs(scrollDistanceY) > SEEK_THRESHOLD_PX))) {
                if (!VideoPlayerActivity.controllerVisible)
                    showController();
                // A timeout of 0 keeps the controller shown for the whole gesture; ACTION_UP sets
                // it back to 3500 ms.
                setControllerShowTimeoutMs(0);
                if (gestureMode == 3) {
                    if (VideoPlayerActivity.player.getPlayWhenReady()) {
                        resumeAfterGesture = true;
                        VideoPlayerActivity.player.setPlayWhenReady(false);
                    }
                    clearErrorIcon();
                    seekBasePositionMs = VideoPlayerActivity.player.getCurrentPosition();
                    seekOffsetMs = 0;
                    SimpleExoPlayer player = VideoPlayerActivity.player;
                    durationMs = player.getDuration();
                }
                gestureMode = 1;
                if (VideoPlayerActivity.playbackReady) {
                    // A positive sum means the finger moved left, because GestureDetector reports
                    // previous minus current position, so the seek steps back 1000 ms. For
                    // example, base 5000 ms with offset 0 seeks to 4000 ms, while base 500 ms
                    // takes no step because 500 - 1000 < 0.
                    if (scrollDistanceY > 0) {
                        if (seekBasePositionMs + seekOffsetMs - 1000 >= 0) {
                            VideoPlayerActivity.player.setSeekParameters(SeekParameters.PREVIOUS_SYNC);
                            seekOffsetMs -= 1000;
                            VideoPlayerActivity.player.seekTo(seekBasePositionMs + seekOffsetMs);
                        }
                    } else {
                        // Forward steps seek without an upper bound when the duration is unknown,
                        // and otherwise only while the target stays below it: with a duration of
                        // 10000 ms, base 9500 ms gets no step.
                        VideoPlayerActivity.player.setSeekParameters(SeekParameters.NEXT_SYNC);
                        // duration is unknown
                        if (durationMs == -9223372036854775807L) {
                            seekOffsetMs += 1000;
                            VideoPlayerActivity.player.seekTo(seekBasePositionMs + seekOffsetMs);
                        } else if (seekBasePositionMs + seekOffsetMs + 1000 < durationMs) {
                            seekOffsetMs += 1000;
                            VideoPlayerActivity.player.seekTo(seekBasePositionMs + seekOffsetMs);
                        }
                    }
                    setCustomErrorMessage((seekOffsetMs < 0 ? "\u2212" : "+") + PlayerUtils.formatTime(seekOffsetMs));
                    // Restarting the sum just above zero keeps the sequence armed for the check at
                    // the top and requires another threshold of movement for each 1000 ms step.
                    scrollDistanceY = 0.0001f;
                }
            }
            // Vertical movement uses the same scheme; once a seek has started, this block no
            // longer runs, so one sequence never mixes seeking with brightness or volume.
            if ((gestureMode == 2 || gestureMode == 3)
                    && ((Math.abs(scrollDistanceX += distanceY) > SCROLL_THRESHOLD_PX))) {
                if (gestureMode == 3) {
                    streamAtMaxVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    brightnessAtMin = (VideoPlayerActivity.brightnessController.level <= 0);
                }
                gestureMode = 2;
                // The left half of the view controls brightness and the right half controls
                // volume; an upward drag gives a positive sum and raises the level.
                if (e1.getX() < getWidth() / 2) {
                    BrightnessController brightness = VideoPlayerActivity.brightnessController;
                    int newLevel = scrollDistanceX > 0 ? brightness.level + 1 : brightness.level - 1;
                    // Levels run from 0 to 30, and the auto level -1 is reachable only in a
                    // gesture that started at the minimum. A drag down from 5 stops at 0, and a
                    // second drag down then reaches -1.
                    if (brightnessAtMin && newLevel < 0) {
                        brightness.level = -1;
                    } else if (newLevel >= 0 && newLevel <= 30) {
                        brightness.level = newLevel;
                    }
                    if (brightness.level == -1 && brightnessAtMin) {
                        // level -1 means automatic brightness
                        brightness.setBrightness(-1.0f);
                    } else if (brightness.level != -1) {
                        // The level maps onto a squared curve: level 0 gives 0.064² ≈ 0.0041,
                        // level 15 gives 0.532² ≈ 0.283 and level 30 gives 1.0.
                        double factor = brightness.level * 0.031200000000000002 + 0.064;
                        brightness.setBrightness((float) (factor * factor));
                    }
                    if (VideoPlayerActivity.brightnessController.level == -1 && brightnessAtMin) {
                        Util.setDrawableFromResource(errorMessageView, R.drawable.ic_player_brightness_auto);
                        setCustomErrorMessage("");
                    } else {
                        Util.setDrawableFromResource(errorMessageView, R.drawable.ic_player_brightness_medium);
                        setCustomErrorMessage(" " + VideoPlayerActivity.brightnessController.level);
                    }
                } else
                    PlayerUtils.changeVolume(audioManager, this, scrollDistanceX > 0, streamAtMaxVolume);
                scrollDistanceX = 0.0001f;
            }
            return true;
        }
        // the first scroll event of a gesture only arms the accumulators
        scrollDistanceX = scrollDistanceY = 0.0001f;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean snackbarShown = false;
                Snackbar snackbar = VideoPlayerActivity.snackbar;
                if (snackbar != null) {
                    snackbarShown = snackbar.isShown();
                }
                // When the snackbar was shown, this touch only dismisses it, and the whole sequence
                // skips the gesture detector.
                if (snackbarShown) {
                    VideoPlayerActivity.snackbar.dismiss();
                    gestureEnabled = false;
                } else {
                    removeCallbacks(hideControlsTask);
                    gestureEnabled = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (gestureEnabled) {
                    // A seek label is cleared at once and other labels after 400 ms; the
                    // controller timeout is restored only when playback is ready.
                    if (gestureMode == 1)
                        setCustomErrorMessage(null);
                    else
                        postDelayed(hideControlsTask, 400);
                    if (VideoPlayerActivity.playbackReady)
                        setControllerShowTimeoutMs(3500);
                    if (resumeAfterGesture) {
                        resumeAfterGesture = false;
                        VideoPlayerActivity.player.setPlayWhenReady(true);
                    }
                }
                break;
        }
        // The detector runs after the switch, so its onDown reset follows this handling.
        if (gestureEnabled) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps this view receiving the rest of the sequence, even when the
        // detector is skipped.
        return true;
    }
    /**
     * Sets a red label background when cond is true, and otherwise the controller bar's background
     * color.
     */
    public void setHighlight(boolean cond) {
        if (cond)
            errorMessageView.setBackgroundColor(Color.RED);
        else
            errorMessageView.setBackgroundColor(getResources().getColor(R.color.exo_bottom_bar_background));
    }
    public void setIconVolume(boolean cond) {
        Util.setDrawableFromResource(errorMessageView, cond ? R.drawable.ic_player_volume_up : R.drawable.ic_player_volume_off);
    }

    public void clearErrorIcon() {
        // Removes every compound drawable from the label before a seek starts, so no brightness or
        // volume icon stays beside the time offset.
        errorMessageView.setCompoundDrawablesRelative(null, null, null, null);
        setHighlight(false);
    }
    /**
     * Returns an empty array, reporting no ad overlay views.
     */
    @Deprecated
    public View[] getAdOverlayViews() { return new View[0]; }
}
