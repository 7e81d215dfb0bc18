/*
 * extractAudio and merge split segment lists into (init, media) parts with toParts, probe only the
 * first part to choose tracks, then call mux. mux adds the tracks, starts the muxer, and copies
 * the video parts and then the audio parts through copyTrack. copyTrack opens one extractor per
 * part and reports each finished part to the listener. Cancellation is checked through the
 * inherited isReady before each part and after the muxer stops. A false result, or any exception,
 * deletes the output file.
 */
package media.transcode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.core.util.Pair;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import app.export.CacheCleaner;
import app.export.RangeListener;
import lanridor.MediaFormatException;
import lanridor.MimeException;
import media.MediaInfo;

/**
 * Copies tracks sample by sample from media files into a new container with MediaMuxer; nothing
 * is decoded or encoded. A segment is read together with the init segment before it, as one
 * stream. Progress goes to the sink as (parts done, parts in all); a cancelled job leaves no
 * output file.
 */
public class MediaTranscoder extends CacheCleaner {
    /**
     * copyTrack calls this once per finished part, passing (parts done, parts in all).
     */
    public RangeListener listener;

    public MediaTranscoder(SinkSourcePair pair) {
        // The source goes to CacheCleaner, which supplies the isReady and deleteFile calls used
        // below.
        super(pair.source);
        listener = new OrderedForwarder(pair.sink);
    }

    /**
     * The audio track of the segments (or of one file) goes into a file named after basePath,
     * with the container and extension its codec needs. Returns that path, or null if cancelled.
     */
    public String extractAudio(String basePath, List<MediaInfo> segments) throws IOException, MimeException {
        List<Pair<MediaInfo, MediaInfo>> parts = toParts(segments);
        // A list with no media segments, only init segments or nothing at all, leaves nothing to
        // copy.
        if (parts.isEmpty())
            throw new MimeException(basePath, null);
        AudioTrackInfo audio = selectAudio(parts.get(0));
        String out = audio.getOutputPath(basePath);
        // The same parts act as the audio list and video is null, so the progress total counts
        // only the audio parts.
        return mux(out, audio.getContainerType(), null, parts, audio, parts) ? out : null;
    }

    /**
     * Video and audio segments into one file. Without audio segments, audio muxed into the video
     * segments is kept. Returns false if cancelled.
     */
    public boolean merge(List<MediaInfo> video, List<MediaInfo> audio, String outPath)
            throws IOException, MimeException, MediaFormatException {
        List<Pair<MediaInfo, MediaInfo>> videoParts = toParts(video), audioParts = toParts(audio);
        VideoTrackInfo videoTrack = null;
        AudioTrackInfo audioTrack = null;
        if (!videoParts.isEmpty()) {
            videoTrack = selectVideo(videoParts.get(0));
            // Example: video [init, v1, v2] with an empty audio list, and v1 holding audio, copies
            // both tracks from the same two parts, so the total is 4.
            if (audioParts.isEmpty() && hasAudio(videoParts.get(0))) {
                audioParts = videoParts;
            }
        }
        if (!audioParts.isEmpty())
            audioTrack = selectAudio(audioParts.get(0));
        if (videoTrack == null && audioTrack == null)
            throw new MimeException(outPath, null);
        // This check runs before mux, so a failed check leaves no output file behind.
        if (videoTrack != null && audioTrack != null)
            TrackExtractors.verifyMatchingCodecs(videoTrack, audioTrack);
        // Whenever video is present, the video codec chooses the container.
        int container = videoTrack != null ? videoTrack.getContainerType() : audioTrack.getContainerType();
        return mux(outPath, container, videoTrack, videoParts, audioTrack, audioParts);
    }

    // Each media segment with the last init segment listed before it (null if none).
    public static List<Pair<MediaInfo, MediaInfo>> toParts(List<MediaInfo> segments) {
        // Example: [init A, s1, s2, init B, s3] gives (A,s1), (A,s2), (B,s3). A segment before any
        // init gets null, and init segments after the last media segment are dropped.
        List<Pair<MediaInfo, MediaInfo>> parts = new ArrayList<>();
        MediaInfo init = null;
        for (MediaInfo segment : segments) {
            if (segment.isInit)
                init = segment;
            else
                parts.add(new Pair<>(init, segment));
        }
        return parts;
    }

    public AudioTrackInfo selectAudio(Pair<MediaInfo, MediaInfo> part) throws IOException, MimeException {
        MediaExtractor extractor = TrackExtractors.createExtractor(part);
        // Each probe uses its own extractor and releases it even when selection throws.
        try {
            return TrackExtractors.selectAudioTrack(part.second.path, TrackExtractors.getAudioTracks(extractor), null);
        } finally {
            extractor.release();
        }
    }

    public VideoTrackInfo selectVideo(Pair<MediaInfo, MediaInfo> part) throws IOException, MimeException {
        MediaExtractor extractor = TrackExtractors.createExtractor(part);
        try {
            return TrackExtractors.selectVideoTrack(part.second.path, TrackExtractors.getVideoTracks(extractor), null);
        } finally {
            extractor.release();
        }
    }

    public boolean hasAudio(Pair<MediaInfo, MediaInfo> part) throws IOException {
        MediaExtractor extractor = TrackExtractors.createExtractor(part);
        try {
            return !TrackExtractors.getAudioTracks(extractor).isEmpty();
        } finally {
            extractor.release();
        }
    }

    public boolean mux(String out, int container, TrackInfo video, List<Pair<MediaInfo, MediaInfo>> videoParts,
                       TrackInfo audio, List<Pair<MediaInfo, MediaInfo>> audioParts) throws IOException {
        // Creating the muxer creates the output file, so the finally block can delete it after a
        // failure or a cancel.
        MediaMuxer muxer = new MediaMuxer(out, container);
        boolean written = false;
        try {
            // Tracks must be added before start. An absent track gets -1, and no sample is written
            // to it.
            int videoIndex = video != null ? muxer.addTrack(video.format) : -1;
            int audioIndex = audio != null ? muxer.addTrack(audio.format) : -1;
            muxer.start();
            int total = (video != null ? videoParts.size() : 0) + (audio != null ? audioParts.size() : 0);
            int done = 0;
            // Video is copied before audio, and done carries over so progress keeps rising to
            // total.
            if (video != null)
                done = copyTrack(muxer, videoIndex, video, videoParts, done, total);
            if (audio != null)
                copyTrack(muxer, audioIndex, audio, audioParts, done, total);
            muxer.stop();
            // A cancel during copying still stops the muxer, but written stays false and the file
            // is deleted.
            written = isReady();
        } finally {
            muxer.release();
            if (!written)
                deleteFile(out);
        }
        return written;
    }

    public int copyTrack(MediaMuxer muxer, int muxerIndex, TrackInfo track, List<Pair<MediaInfo, MediaInfo>> parts,
                         int done, int total) throws IOException {
        // One buffer, sized by the track's max input size, is reused for every sample of every
        // part.
        ByteBuffer buffer = ByteBuffer.allocate(track.getMaxInputSize());
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // offsetUs shifts the times of the current part. lastUs is the latest time written, or -1
        // before the first sample.
        long offsetUs = 0, lastUs = -1;
        for (Pair<MediaInfo, MediaInfo> part : parts) {
            // Cancellation takes effect only between parts, and the method returns the count
            // reached so far.
            if (!isReady())
                return done;
            MediaExtractor extractor = TrackExtractors.createExtractor(part);
            try {
                // Tracks are matched by MIME type. A part without that type writes nothing but
                // still counts toward progress.
                int index = findTrack(extractor, track.getMimeType());
                if (index >= 0) {
                    extractor.selectTrack(index);
                    boolean first = true;
                    while (true) {
                        buffer.clear();
                        int size = extractor.readSampleData(buffer, 0);
                        // A negative size marks the end of the track.
                        if (size < 0)
                            break;
                        long timeUs = extractor.getSampleTime();
                        // A segment whose clock starts again goes on right after the previous one.
                        if (first && timeUs + offsetUs <= lastUs)
                            offsetUs = lastUs + 1 - timeUs;
                        // The offset is recomputed only on a part's first sample. Example: lastUs
                        // 4000000 and a first sample at 0 give offsetUs 4000001, while a part
                        // starting after lastUs keeps the old offset.
                        first = false;
                        // Only the sync flag is carried over, as the muxer's key-frame flag.
                        int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                        info.set(0, size, timeUs + offsetUs, flags);
                        muxer.writeSampleData(muxerIndex, buffer, info);
                        // max keeps lastUs from moving back when sample times do not rise in
                        // order.
                        lastUs = Math.max(lastUs, timeUs + offsetUs);
                        extractor.advance();
                    }
                }
            } finally {
                extractor.release();
            }
            // Progress is reported after each part, whether or not the track was found in it.
            listener.onRange(++done, total);
        }
        return done;
    }

    /**
     * Returns the first track whose MIME type matches, or -1 when there is none.
     */
    public static int findTrack(MediaExtractor extractor, String mime) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            if (mime.equals(extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)))
                return i;
        }
        return -1;
    }
}
