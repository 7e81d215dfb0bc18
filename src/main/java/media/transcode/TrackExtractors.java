/*
 * Opens MediaExtractors over inputs and picks the tracks the transcoder can use. createExtractor
 * reads the second input alone, or on API 23 and later reads the first and second joined as one
 * stream. Both opening methods release the extractor when the source cannot be read. The track
 * listers split tracks by MIME prefix, and the selectors return the first supported track that
 * matches an optional MIME filter. verifyMatchingCodecs rejects a video and audio pair that map to
 * different containers.
 */
package media.transcode;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import androidx.core.util.Pair;
import media.MediaInfo;
import lanridor.MediaFormatException;
import lanridor.MimeException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TrackExtractors {

    public static MediaExtractor createExtractor(Pair<MediaInfo, MediaInfo> mediaInfo) throws IOException {
        // Joining two files needs a MediaDataSource, which extractors accept only from API 23. On
        // older devices a head file therefore makes the call fail with a bare IOException.
        if (Build.VERSION.SDK_INT < 23 && mediaInfo.first != null)
            throw new IOException();
        MediaExtractor extractor = new MediaExtractor();
        ConcatenatedMediaDataSource source = null;
        // Input that can't be read releases the extractor and closes the source's files.
        try {
            if (Build.VERSION.SDK_INT >= 23 && mediaInfo.first != null)
                extractor.setDataSource(source = new ConcatenatedMediaDataSource(mediaInfo));
            else
                extractor.setDataSource(mediaInfo.second.path);
        } catch (IOException e) {
            extractor.release();
            // source stays null when the direct path was used or when its constructor threw, so it
            // is closed only if it was built.
            if (source != null)
                source.close();
            throw e;
        }
        return extractor;
    }

    public static MediaExtractor createExtractorFromPath(String path) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException e) {
            extractor.release();
            throw e;
        }
        return extractor;
    }

    public static List<AudioTrackInfo> getAudioTracks(MediaExtractor extractor) {
        ArrayList<AudioTrackInfo> list = new ArrayList<>(16);
        for (int i = 0; i < extractor.getTrackCount(); ++i) {
            MediaFormat fmt = extractor.getTrackFormat(i);
            String mime = fmt.getString(MediaFormat.KEY_MIME);
            boolean isAudio = mime != null && mime.startsWith("audio/");
            if (isAudio){
                // Each track keeps its extractor index so it can be selected later. The second
                // argument, -1, is not stored by TrackInfo.
                list.add(new AudioTrackInfo(i, -1, fmt));
            }
        }
        return list;
    }

    public static List<VideoTrackInfo> getVideoTracks(MediaExtractor extractor) {
        ArrayList<VideoTrackInfo> list = new ArrayList<>(16);
        for (int i = 0; i < extractor.getTrackCount(); ++i) {
            MediaFormat fmt = extractor.getTrackFormat(i);
            String mime = fmt.getString(MediaFormat.KEY_MIME);
            boolean isVideo = mime != null && mime.startsWith("video/");
            if (isVideo)
                list.add(new VideoTrackInfo(i, -1, fmt));
        }
        return list;
    }

    public static boolean matchesMimeType(TrackInfo info, String mimeType) {
        // A null filter accepts every track. Otherwise the MIME must match exactly, so
        // "audio/mp4a-latm" matches only AAC tracks.
        return mimeType == null || mimeType.equals(info.getMimeType());
    }

    public static AudioTrackInfo selectAudioTrack(String path, List<AudioTrackInfo> list, String mimeType) throws MimeException {
        // An empty list fails with no format. A non-empty list with no usable track fails with the
        // first track's format, so the error carries what was found.
        if (list.isEmpty())
            throw new MimeException(path, null);
        AudioTrackInfo info = null;
        for (AudioTrackInfo audioInfo : list) {
            MediaFormat fmt = audioInfo.format;
            // List order decides, so the first supported track wins even when a later one also
            // qualifies.
            if ((CodecMimeTypes.isMp4Audio(fmt) || CodecMimeTypes.isVorbisAudio(fmt)) && matchesMimeType(audioInfo, mimeType)) {
                info = audioInfo;
                break;
            }
        }
        if (info == null) {
            throw new MimeException(path, list.get(0).format);
        }
        return info;
    }

    public static VideoTrackInfo selectVideoTrack(String path, List<VideoTrackInfo> list, String mimeType) throws MimeException {
        if (list.isEmpty())
            throw new MimeException(path, null);
        VideoTrackInfo info = null;
        for (VideoTrackInfo videoInfo : list) {
            MediaFormat fmt = videoInfo.format;
            if ((CodecMimeTypes.isAvcOrHevcVideo(fmt) || CodecMimeTypes.isVp8OrVp9Video(fmt)) && matchesMimeType(videoInfo, mimeType)) {
                info = videoInfo;
                break;
            }
        }
        if (info == null) {
            throw new MimeException(path, list.get(0).format);
        }
        return info;
    }

    public static void verifyMatchingCodecs(VideoTrackInfo video, AudioTrackInfo audio) throws MediaFormatException {
        // Only the container each track maps to is compared. For example, Vorbis audio on API 21
        // or later maps to WebM, so it is rejected next to a video whose container is MPEG-4.
        if (video.getContainerType() != audio.getContainerType())
            throw new MediaFormatException(video.format, audio.format, video.getContainerType());
    }
}
