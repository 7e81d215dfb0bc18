package playback;

import android.net.Uri;

/**
 * A start-playback request, held by the player screen until its controller is fully shown.
 */
public class PlaybackHandle {
	public Uri uri;

	public PlaybackHandle(Uri uri) {
		this.uri = uri;
	}
}
