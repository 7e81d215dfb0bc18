package valnonix.apps.libcommon.mediaplayer.activity;

import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.material.snackbar.Snackbar;

import app.player.listeners.ApplyInsetsMarginListener;
import app.player.listeners.ControllerTimeoutScrollListener;
import app.player.listeners.LoudnessEnhancerSetter;
import app.player.listeners.PaddingInsetsListener;
import app.player.listeners.PlayerVisibilityListener;
import app.player.listeners.ShowMessageListener;
import download.SegmentFiles;
import playback.PlaybackHandle;
import playerutils.BrightnessController;
import valnonix.apps.libcommon.mediaplayer.internal.CustomStyledPlayerView;
import valnonix.apps.vd.R;

/**
 * Full-screen player for the intent's data Uri (a file or a stream URL). The listeners and the
 * player view reach its state through the static fields: there is one player screen at a time.
 */
public class VideoPlayerActivity extends AppCompatActivity implements Player.Listener {
	public static SimpleExoPlayer player;
	public static boolean controllerVisible;
	public static boolean controllerActive;
	public static boolean playbackReady;
	public static BrightnessController brightnessController;
	public static Snackbar snackbar;
	public static LoudnessEnhancer loudnessEnhancer;

	public CustomStyledPlayerView playerView;
	public PlaybackHandle pendingPlayback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		playerView = findViewById(R.id.video_view);
		playbackReady = false;
		brightnessController = new BrightnessController(getWindow());

		player = new SimpleExoPlayer.Builder(this).build();
		player.addListener(new LoudnessEnhancerSetter(this));
		player.addListener(this);
		// The player tells its listeners only of a changed session: a fresh one binds the enhancer.
		player.setAudioSessionId(C.generateAudioSessionIdV21(this));
		playerView.setPlayer(player);
		playerView.setControllerVisibilityListener(new PlayerVisibilityListener(this));
		findViewById(R.id.exo_error_message).setOnApplyWindowInsetsListener(new ApplyInsetsMarginListener(this));
		findViewById(R.id.exo_controller).setOnApplyWindowInsetsListener(PaddingInsetsListener.INSTANCE);
		if (Build.VERSION.SDK_INT >= 23)
			findViewById(R.id.exo_extra_controls_scroll_view).setOnScrollChangeListener(new ControllerTimeoutScrollListener(this));

		// Playback starts once the controller is fully shown, so the first frames play under it.
		pendingPlayback = new PlaybackHandle(getIntent().getData());
		playerView.showController();
	}

	public void startPlayback(PlaybackHandle playback) {
		if (playback.uri == null)
			return;
		MediaItem.Builder item = new MediaItem.Builder().setUri(playback.uri);
		// A downloaded stream folder's playlist has no extension to tell its type from R on.
		String name = playback.uri.getLastPathSegment();
		if (SegmentFiles.M3U8_PLAYLIST_NAME.equals(name))
			item.setMimeType(MimeTypes.APPLICATION_M3U8);
		else if (SegmentFiles.MPD_PLAYLIST_NAME.equals(name))
			item.setMimeType(MimeTypes.APPLICATION_MPD);
		player.setMediaItem(item.build());
		player.prepare();
		player.play();
	}

	@Override
	public void onPlaybackStateChanged(int state) {
		if (state == Player.STATE_READY && !playbackReady) {
			playbackReady = true;
			playerView.setControllerShowTimeoutMs(3500);
		}
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		snackbar = Snackbar.make(playerView, R.string.player_error, Snackbar.LENGTH_INDEFINITE);
		snackbar.setAction(R.string.player_error_details, new ShowMessageListener(this, String.valueOf(error.getMessage())));
		snackbar.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
		if (loudnessEnhancer != null) {
			loudnessEnhancer.release();
			loudnessEnhancer = null;
		}
		snackbar = null;
		playbackReady = false;
	}
}
