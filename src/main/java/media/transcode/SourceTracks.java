/*
 * Probes the first audio input and the first video input for their tracks at construction. For
 * each input that has a path, it opens an extractor, records whether the open succeeded, collects
 * the matching tracks and releases the extractor. isValid then reports false when any present
 * input failed to open.
 */
package media.transcode;

import android.media.MediaExtractor;

import media.MediaInfo;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class SourceTracks {

    public List<VideoTrackInfo> videoTracks;
    public List<AudioTrackInfo> audioTracks;
    public String audioPath;
    public String videoPath;
    public boolean audioReadable;
    public boolean videoReadable;

    public SourceTracks(List<MediaInfo> audioPaths, List<MediaInfo> videoPaths) {
        // Only the first entry of each list is used. An empty list leaves the path null, which
        // marks that kind of input as absent, and its track list then stays null.
        audioPath = audioPaths.size() > 0 ? audioPaths.get(0).path : null;
        videoPath = videoPaths.size() > 0 ? videoPaths.get(0).path : null;
        if (hasAudioSource()) {
            MediaExtractor extractor = null;
            try {
                extractor = TrackExtractors.createExtractorFromPath(audioPath);
                // This is set only after the extractor opens, so a failed open leaves readable
                // false and an empty track list.
                audioReadable = true;
                audioTracks = TrackExtractors.getAudioTracks(extractor);
            } catch (IOException e) {
                audioReadable = false;
                audioTracks = Collections.emptyList();
            } finally {
                if (extractor != null) {
                    try {
                        // Release errors are swallowed so they cannot replace the result already
                        // recorded.
                        extractor.release();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
        if (videoPath != null) {
            MediaExtractor extractor = null;
            try {
                extractor = TrackExtractors.createExtractorFromPath(videoPath);
                videoReadable = true;
                videoTracks = TrackExtractors.getVideoTracks(extractor);
            } catch (IOException e) {
                videoReadable = false;
                videoTracks = Collections.emptyList();
            } finally {
                if (extractor != null) {
                    try {
                        extractor.release();
                    } catch (Exception ignore) {
                    }
                }
            }
        }
    }

    public boolean hasAudioSource(){
        return audioPath != null;
    }

    public boolean isValid(){
        // Absent inputs never make the result false. For example, a null audio path with a
        // readable video gives true.
        boolean playable = true;
        if (hasAudioSource() && !audioReadable)
            playable = false;
        if (videoPath != null && !videoReadable)
            playable = false;
        return playable;
    }
}
