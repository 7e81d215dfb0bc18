/*
 * Names, finds and reads back the files of a download stored as separate media segments. A
 * segmented download is a directory holding an HLS or DASH playlist file plus video_segments and
 * audio_segments subfolders. Segment names encode a number, an init flag, an offset and a
 * duration; buildSegmentName writes them, and parseSegmentMediaInfo and parseNumber read them
 * back. loadSegments turns a file listing into MediaInfo objects ordered by segment number, and
 * the extension helpers pick the output extension from the first segment.
 */
package download;

import android.os.Build;

import io.files.MediaTypes;
import io.files.PathUtils;
import media.MediaInfo;
import textutil.TextScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class SegmentFiles {
	/**
	 * From Android 11 on, the playlist names use an underscore instead of a dot, and the has*
	 * checks look only for the name that matches the running version.
	 */
	public static final String MPD_PLAYLIST_NAME =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
					"playlist_mpd" : "playlist.mpd";
	public static final String M3U8_PLAYLIST_NAME =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
					"playlist_m3u8" : "playlist.m3u8";
	public static final String VIDEO_M3U8_PLAYLIST_NAME =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
					"video_playlist_m3u8" : "video_playlist.m3u8";
	public static final String AUDIO_M3U8_PLAYLIST_NAME =
			Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ?
					"audio_playlist_m3u8" : "audio_playlist.m3u8";

	public static boolean hasMpdPlaylist(String dir) {
		return new File(dir, MPD_PLAYLIST_NAME).exists();
	}

	public static boolean hasM3u8Playlist(String dir) {
		return new File(dir, M3U8_PLAYLIST_NAME).exists();
	}

	public static boolean hasPlaylist(String dir) {
		return hasM3u8Playlist(dir) || hasMpdPlaylist(dir);
	}

	/**
	 * True only for an existing directory that holds at least one of the two playlists.
	 */
	public static boolean isSegmentedMediaDir(String dir) {
		return new File(dir).isDirectory() && hasPlaylist(dir);
	}

	public static boolean isVideoSegmentName(String name) {
		return name.startsWith("video_seg_");
	}

	public static boolean isAudioSegmentName(String name) {
		return name.startsWith("audio_seg_");
	}

	/**
	 * Returns a path relative to the media directory, inside the video_segments folder.
	 */
	public static String videoSegmentPath(boolean isInit, long offset, long duration, int number,
			String extension) {
		return new File("video_segments",
				buildSegmentName("video_seg_", isInit, offset, duration, number,
						extension)).getPath();
	}

	public static String audioSegmentPath(boolean isInit, long offset, long duration, int number,
			String extension) {
		return new File("audio_segments",
				buildSegmentName("audio_seg_", isInit, offset, duration, number,
						extension)).getPath();
	}

	// e.g. video_seg_3_init_poff_100.mp4
	public static String buildSegmentName(String prefix, boolean isInit, long offset, long duration,
			int number, String extension) {
		// The number follows the prefix directly. Example: number 7, not init, offset 0, duration
		// 4000 and extension ts give video_seg_7_dur_4000.ts.
		StringBuilder builder = new StringBuilder(128);
		builder.append(prefix);
		builder.append(number);
		if (isInit) {
			builder.append("_init");
		}
		if (offset > 0L) {
			builder.append("_poff_");
			builder.append(offset);
		}
		// Init segments never get a duration, and offsets or durations of zero or less are left
		// out.
		if (!isInit && duration > 0L) {
			builder.append("_dur_");
			builder.append(duration);
		}
		// A null or empty extension leaves no trailing dot.
		if (extension != null && extension.length() > 0) {
			builder.append('.');
			builder.append(extension);
		}
		return builder.toString();
	}

	public static MediaInfo parseSegmentMediaInfo(String file) {
		final String name = PathUtils.getFileName(file);
		// Any name containing _init counts as an init segment.
		final boolean isInit = name.contains("_init");
		final long offset = parseNumber(name, "_poff_", 0);
		// A missing offset reads as 0 and a missing duration as -1, matching the parts that
		// buildSegmentName leaves out.
		final long duration = parseNumber(name, "_dur_", -1);
		return new MediaInfo(isInit, file, offset, duration);
	}

	// reads the number that directly follows the marker, or returns the default
	public static long parseNumber(String name, String marker, long defaultValue) {
		int markerIndex = name.indexOf(marker);
		if (markerIndex == -1) {
			return defaultValue;
		}
		int start = marker.length() + markerIndex;
		// A digit must follow the marker directly; for example, _dur_x returns the default.
		if (!Character.isDigit(name.charAt(start))) {
			return defaultValue;
		}
		// The digits run up to TextScanner.endOfDigits; for video_seg_12_dur_4000.ts with marker
		// _dur_, this yields 4000.
		return Long.parseLong(name.substring(start, TextScanner.endOfDigits(name, start)));
	}

	public static String getThumbnailPath(String mediaDir) {
		return new File(mediaDir, "thumbnail.png").getAbsolutePath();
	}

	public static File getVideoSegmentDir(String mediaDir) {
		return new File(mediaDir, "video_segments");
	}

	public static File getAudioSegmentDir(String mediaDir) {
		return new File(mediaDir, "audio_segments");
	}

	/**
	 * A null or empty listing gives an empty, immutable list.
	 */
	public static List<MediaInfo> loadSegments(File[] files, String segmentNumberMarker) {
		if (files == null || files.length == 0) {
			return Collections.emptyList();
		}
		// TreeMap keys sort the segments by number, whatever order the listing arrived in.
		final TreeMap<Long, MediaInfo> segmentFiles = new TreeMap<>();
		for (File file : files) {
			final long number = parseNumber(file.getName(), segmentNumberMarker, -1L);
			// Every file must carry the marker followed by digits; a single bad name aborts the
			// whole load.
			if (number == -1) {
				throw new RuntimeException(
						"Segment file without number");
			}
			// Two files with the same number also abort the load, instead of one replacing the
			// other.
			if (segmentFiles.containsKey(number)) {
				throw new RuntimeException(
						"Duplicate segment file");
			}
			segmentFiles.put(number, parseSegmentMediaInfo(file.getAbsolutePath()));
		}
		return new ArrayList<>(segmentFiles.values());
	}

	/**
	 * Uses the first audio entry's extension unless it is empty, a segment extension or a video
	 * type. In those cases it returns m4a.
	 */
	public static String getAudioExtension(List<MediaInfo> audio) {
		String audioExt = "m4a";
		if (audio.size() > 0) {
			MediaInfo mediaInfo = audio.get(0);
			String extension = mediaInfo.getExtension();
			if (!extension.isEmpty() && !MediaTypes.isSegmentExtension(extension) &&
					!MediaTypes.hasType(extension, MediaTypes.MediaType.VIDEO)) {
				audioExt = extension;
			}
		}
		return audioExt;
	}

	/**
	 * Video decides first: its first entry's extension is used unless it is empty or a segment
	 * extension, and otherwise mp4 is kept. Audio is consulted only when there is no video.
	 */
	public static String getMediaExtension(List<MediaInfo> video, List<MediaInfo> audio) {
		String videoExt = "mp4";
		if (video.size() > 0) {
			MediaInfo mediaInfo = video.get(0);
			String extension = mediaInfo.getExtension();
			if (!extension.isEmpty() && !MediaTypes.isSegmentExtension(extension)) {
				videoExt = extension;
			}
		} else if (audio.size() > 0) {
			videoExt = getAudioExtension(audio);
		}
		return videoExt;
	}
}
