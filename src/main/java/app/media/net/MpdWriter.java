/*
 * Builds a static MPEG-DASH MPD manifest and writes it line by line to a file from two lists of
 * MediaInfo segments, one for video and one for audio. The caller fills the public list and
 * stream-setting fields, then calls writeManifest, which checks the settings of each non-empty
 * stream before opening the file. Each list is cut into groups that start at initialization
 * entries, and the i-th video group is paired with the i-th audio group as one Period. The root
 * MPD tag carries the summed period durations, and each Period holds up to one video and one audio
 * AdaptationSet whose SegmentList points at files by paths relative to the manifest's folder.
 */
package app.media.net;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.files.PathUtils;
import media.MediaInfo;

public class MpdWriter {
    /**
     * Owns a BufferedWriter over a FileWriter, which creates or truncates the file at outputPath;
     * outputPath is kept so segment paths can be made relative to it. Lines are only certain to
     * reach the file after close flushes the buffer.
     */
    public static class LineWriter implements Closeable {
        public String outputPath;
        public BufferedWriter writer;

        public LineWriter(String outputPath) throws IOException {
            this.outputPath = outputPath;
            this.writer = new BufferedWriter(new FileWriter(outputPath));
        }

        @Override
        public void close() throws IOException {
            // throws IOException
            this.writer.close();
        }

        /**
         * Ends each line with the platform line separator from BufferedWriter.newLine.
         */
        public void writeLine(String text) throws IOException {
            writer.write(text);
            writer.newLine();
        }
    }

    /**
     * One output Period: the video and audio groups at the same index, either of which is null
     * when the other stream has more groups.
     */
    public static class Period {
        public List<MediaInfo> videoSets;
        public List<MediaInfo> audioSets;

        public Period(List<MediaInfo> videoSets, List<MediaInfo> audioSets) {
            this.videoSets = videoSets;
            this.audioSets = audioSets;
        }
    }

    /**
     * Full segment lists for each stream; a null or empty list leaves that stream out of the
     * manifest and skips its checks in writeManifest.
     */
    public List<MediaInfo> videoAdaptations;
    public List<MediaInfo> audioAdaptations;

    /**
     * Stream settings read by writeManifest and writePeriod: codecs, mime type and a positive
     * bandwidth are required for each stream with segments, while width, height, frame rate,
     * sampling rate and minBufferTimeUs are optional and written only when greater than zero.
     */
    public String baseUrl;
    public String videoCodecs;
    public String audioCodecs;
    public String videoMimeType;
    public String audioMimeType;
    public int videoBandwidth;
    public int audioBandwidth;
    public int videoWidth;
    public int videoHeight;
    public int videoFrameRate;
    public int audioSamplingRate;
    public long minBufferTimeUs;

    /**
     * Video durations take precedence, so audio is summed only when the period has no video, and a
     * period with neither yields 0. For example, video groups of 4 s + 4 s with audio of 8.2 s
     * give 8 s.
     */
    public final long getPeriodDurationUs(Period period) {
        if (period.videoSets != null && period.videoSets.size() > 0) {
            return sumDurations(period.videoSets);
        } else if (period.audioSets != null && period.audioSets.size() > 0) {
            return sumDurations(period.audioSets);
        }

        return 0;
    }

    /**
     * Entries for which hasDuration is false add nothing; an empty list sums to 0.
     */
    public final long sumDurations(List<MediaInfo> mediaInfoList) {
        long durationSum = 0;

        for (MediaInfo mediaInfo : mediaInfoList) {
            if (mediaInfo.hasDuration()) {
                durationSum += mediaInfo.durationUs;
            }
        }

        return durationSum;
    }

    /**
     * A null list contributes no groups, and the shorter side is padded with null: 3 video groups
     * and 1 audio group give periods (v0, a0), (v1, null), (v2, null).
     */
    public final List<Period> buildPeriods(List<MediaInfo> videoSegments, List<MediaInfo> audioSegments) {
        List<List<MediaInfo>> videoSetList = (videoSegments != null
                ? splitIntoGroups(videoSegments)
                : Collections.emptyList()
        );

        List<List<MediaInfo>> audioSetList = (audioSegments != null
                ? splitIntoGroups(audioSegments)
                : Collections.emptyList()
        );

        int maxLength = Math.max(videoSetList.size(), audioSetList.size());
        List<Period> periodList = new ArrayList<>(maxLength);

        for (int i = 0; i < maxLength; i++) {
            List<MediaInfo> videoSet = (i < videoSetList.size() ? videoSetList.get(i) : null);
            List<MediaInfo> audioSet = (i < audioSetList.size() ? audioSetList.get(i) : null);
            periodList.add(new Period(videoSet, audioSet));
        }

        return periodList;
    }

    /**
     * Writes an ISO 8601 duration in seconds by dividing by 1,000,000 as a double, so 2,500,000 µs
     * becomes "PT2.5S" and 10,000,000 µs becomes "PT10.0S".
     */
    public final String formatDuration(long durationUs) {
        return String.format("PT%sS", (double) durationUs / TimeUnit.SECONDS.toMicros(1));
    }

    /**
     * Returns only the opening MPD tag, whose mediaPresentationDuration is the sum of
     * getPeriodDurationUs over all periods; writeManifest writes the matching closing tag.
     */
    public final String buildMpd(List<Period> periodList) {
        long durationUs = 0;

        for (Period period : periodList) {
            durationUs += getPeriodDurationUs(period);
        }

        String dashDuration = formatDuration(durationUs);

        StringBuilder mpd = new StringBuilder(256);
        if (minBufferTimeUs > 0) {
            String dashMinBufferTime = formatDuration(minBufferTimeUs);
            mpd.append(String.format(" minBufferTime=\"%s\"", dashMinBufferTime));
        }

        if (baseUrl != null && baseUrl.length() > 0) {
            mpd.append(String.format(" profiles=\"%s\"", baseUrl));
        }

        return String.format(
                "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" mediaPresentationDuration=\"%s\"%s>",
                dashDuration,
                mpd.toString()
        );
    }

    /**
     * Returns the index just past one group: first a run of initialization entries, then the run
     * of media entries after it, stopping at the next initialization entry or the list end. With
     * flags I, M, M, I, M, start 0 returns 3 and start 3 returns 5.
     */
    public final int skipToNextGroup(List<MediaInfo> segments, int start) {
        int nextIndex = start;

        // skip over any segments flagged as initializations
        while (nextIndex < segments.size() && segments.get(nextIndex).isInit) {
            nextIndex++;
        }

        // skip over the non-initialized segments
        while (nextIndex < segments.size() && !segments.get(nextIndex).isInit) {
            nextIndex++;
        }

        return nextIndex;
    }

    /**
     * Each group is a subList view of the input, so the input must not be structurally changed
     * while the groups are in use. The flags I, M, M, I, M give [I, M, M] and [I, M]; a list
     * starting with media, such as M, I, M, gives a first group [M] with no initialization entry;
     * an empty list gives no groups.
     */
    public final List<List<MediaInfo>> splitIntoGroups(List<MediaInfo> segments) {
        List<List<MediaInfo>> groups = new ArrayList<>(16);

        int offset = 0;
        int nextIndex = skipToNextGroup(segments, offset);

        while (offset < segments.size()) {
            // groups are split using the initialization tag as a marker
            List<MediaInfo> group = segments.subList(offset, nextIndex);
            groups.add(group);

            offset = nextIndex;
            nextIndex = skipToNextGroup(segments, nextIndex);
        }

        return groups;
    }

    /**
     * Makes the path relative to the folder holding the manifest, falling back to the unchanged
     * full path when PathUtils finds no relative path.
     */
    public final String relativePath(String fullPath, String outputPath) {
        String relativePath = PathUtils.getRelativePath(
                new File(fullPath),
                new File(PathUtils.getParentPath(outputPath))
        );

        return relativePath != null ? relativePath : fullPath;
    }

    /**
     * contentType doubles as the Representation id (1 for video, 2 for audio in writePeriod) and
     * attributes is a ready-made string of space-led XML attributes. The SegmentList uses a
     * timescale of 1,000,000 per second so durations stay in microseconds: a first timed entry of
     * 4,000,000 µs is written as duration 4000000, meaning 4 s per segment.
     */
    public final void writeAdaptationSet(LineWriter writer, List<MediaInfo> infoList, int contentType, String mimeType, String codecs, int bandwidth, String attributes) throws IOException {
        writer.writeLine(String.format("<AdaptationSet mimeType=\"%s\" codecs=\"%s\">", mimeType, codecs));
        writer.writeLine(String.format("<Representation id=\"%s\" bandwidth=\"%s\"%s>", contentType, bandwidth, attributes));

        MediaInfo sampleConfig = null;
        long sampleDuration = 0;

        // find the segment duration
        for (MediaInfo mediaInfo : infoList) {
            if (mediaInfo.hasDuration()) {
                sampleConfig = mediaInfo;
                sampleDuration = mediaInfo.durationUs;
                break;
            }
        }

        // Also reached for an empty list, so the rest of the method always has at least one entry.
        if (sampleConfig == null) {
            throw new RuntimeException("Missing duration in segment files");
        }

        // write each segment into the manifest
        MediaInfo startSegment = (infoList.size() > 0 ? infoList.get(0) : null);
        String presentationTimeOffset = (startSegment != null && startSegment.offset > 0
                ? String.format(" presentationTimeOffset=\"%s\"", startSegment.offset)
                : ""
        );

        long timescale = TimeUnit.SECONDS.toMicros(1);
        writer.writeLine(String.format("<SegmentList timescale=\"%s\" duration=\"%s\"%s>", timescale, sampleDuration, presentationTimeOffset));

        // Only a leading initialization entry becomes the Initialization element; the loop below
        // skips every initialization entry, so none is listed as media.
        MediaInfo headerSegment = (infoList.size() > 0 ? infoList.get(0) : null);

        if (headerSegment != null && headerSegment.isInit) {
            String relativePath = relativePath(headerSegment.path, writer.outputPath);
            writer.writeLine(String.format("<Initialization sourceURL=\"%s\" />", relativePath));
        }

        for (MediaInfo segment : infoList) {
            // skip initialization segments
            if (segment.isInit) {
                continue;
            }

            String relativePath = relativePath(segment.path, writer.outputPath);
            writer.writeLine(String.format("<SegmentURL media=\"%s\" />", relativePath));
        }

        writer.writeLine("</SegmentList>");
        writer.writeLine("</Representation>");
        writer.writeLine("</AdaptationSet>");
    }

    /**
     * Video is written before audio, each only when its group is non-empty; for example width 1280
     * and height 720 add width="1280" height="720" to the video Representation.
     */
    public final void writePeriod(LineWriter writer, Period period) throws IOException {
        if (period.videoSets != null && period.videoSets.size() > 0) {
            // build the video adaptation set information
            List<MediaInfo> segmentList = period.videoSets;
            String mimeType = videoMimeType;
            String codecs = videoCodecs;
            int bandwidth = videoBandwidth;

            StringBuilder attributes = new StringBuilder(256);
            if (videoWidth > 0) {
                attributes.append(String.format(" width=\"%s\"", videoWidth));
            }
            if (videoHeight > 0) {
                attributes.append(String.format(" height=\"%s\"", videoHeight));
            }
            if (videoFrameRate > 0) {
                attributes.append(String.format(" frameRate=\"%s\"", videoFrameRate));
            }

            // write the video adaptation set
            writeAdaptationSet(writer, segmentList, 1, mimeType, codecs, bandwidth, attributes.toString());
        }

        if (period.audioSets != null && period.audioSets.size() > 0) {
            // build the audio adaptation set information
            List<MediaInfo> segmentList = period.audioSets;
            String mimeType = audioMimeType;
            String codecs = audioCodecs;
            int bandwidth = audioBandwidth;

            StringBuilder attributes = new StringBuilder(256);
            if (audioSamplingRate > 0) {
                attributes.append(String.format(" audioSamplingRate=\"%s\"", audioSamplingRate));
            }

            // write the audio adaptation set
            writeAdaptationSet(writer, segmentList, 2, mimeType, codecs, bandwidth, attributes.toString());
        }
    }

    /**
     * Checks run before the LineWriter is created, so a missing setting throws without creating or
     * truncating the output file. A later failure, such as a group with no durations, still closes
     * the file through try-with-resources but leaves it partly written.
     */
    public void writeManifest(String outputPath) throws IOException {
        // validate any provided video information
        if (videoAdaptations != null && videoAdaptations.size() > 0) {
            if (videoCodecs == null || videoCodecs.isEmpty()) {
                throw new RuntimeException("Missing video codec");
            }

            if (videoMimeType == null || videoMimeType.isEmpty()) {
                throw new RuntimeException("Missing video mimeType");
            }

            if (videoBandwidth <= 0) {
                throw new RuntimeException("Missing video bandwidth");
            }
        }

        // validate any provided audio information
        if (audioAdaptations != null && audioAdaptations.size() > 0) {
            if (audioCodecs == null || audioCodecs.isEmpty()) {
                throw new RuntimeException("Missing audio codec");
            }

            if (audioMimeType == null || audioMimeType.isEmpty()) {
                throw new RuntimeException("Missing audio mimeType");
            }

            if (audioBandwidth <= 0) {
                throw new RuntimeException("Missing audio bandwidth");
            }
        }

        try (LineWriter writer = new LineWriter(outputPath)) {
            List<Period> periodList = buildPeriods(videoAdaptations, audioAdaptations);

            // begin the manifest
            writer.writeLine("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            writer.writeLine(buildMpd(periodList));

            for (int index = 0; index < periodList.size(); index++) {
                Period period = periodList.get(index);
                long periodDurationUs = getPeriodDurationUs(period);
                String periodDuration = formatDuration(periodDurationUs);
                // Period ids count from 0, and each period's duration follows the same video-first
                // rule as the MPD total.
                writer.writeLine(String.format("<Period id=\"%s\" duration=\"%s\">", index, periodDuration));
                writePeriod(writer, period);
                writer.writeLine("</Period>");
            }

            // end the manifest
            writer.writeLine("</MPD>");
        }
    }
}
