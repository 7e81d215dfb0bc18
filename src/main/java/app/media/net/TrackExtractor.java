/*
 * Reads an ExoPlayer DashManifest and turns it into TrackFormat descriptions and per-format
 * TrackGroups listing every segment to fetch. getFormats lists the distinct formats across all
 * periods; buildTrackGroups refuses dynamic manifests and unbounded segment indexes, then for each
 * target format walks every period again and collects matching representations into one
 * SegmentInfo list. Within that list each URL appears once: an initialization URI is added only
 * the first time it is seen, and a media URL repeating the immediately preceding entry is merged
 * into it so its duration is not lost.
 */
package app.media.net;


import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.RangedUri;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrackExtractor {
    /**
     * Thrown by buildTrackGroups with code 1 for both a dynamic manifest and a representation with
     * an unbounded segment count.
     */
    public static class ParserException extends Exception {
        public int errorCode;

        public ParserException(int errorCode) {
            this.errorCode = errorCode;
        }
    }

    /**
     * Adds sample if its URL is new. If the URL equals the last entry's, the last entry is
     * replaced by sample, which inherits the last entry's offset, and the last entry's positive
     * duration is returned so the caller can carry it forward; a URL seen earlier but not last
     * drops sample and returns 0.
     */
    public final long addOrMergeSample(SegmentInfo sample, Set<String> urlSet, List<SegmentInfo> samples) {
        long combinedDurationUs = 0;

        if (urlSet.add(sample.url)) {
            samples.add(sample);
        } else {
            SegmentInfo lastSample = samples.size() > 0
                    ? samples.get(samples.size() - 1)
                    : null;

            if (lastSample != null && lastSample.url.equals(sample.url)) {
                combinedDurationUs = getPreviousDuration(sample.url, samples);
                sample.offset = lastSample.offset;
                samples.remove(samples.size() - 1);
                samples.add(sample);
            }
        }

        return combinedDurationUs;
    }

    /**
     * Returns the last entry's duration when it has the same URL and a positive duration, else 0;
     * an empty list gives 0.
     */
    public final long getPreviousDuration(String url, List<SegmentInfo> samples) {
        SegmentInfo lastSample = samples.size() > 0
                ? samples.get(samples.size() - 1)
                : null;

        return lastSample != null
                && lastSample.url.equals(url)
                && lastSample.durationUs > 0
                ? lastSample.durationUs
                : 0;
    }

    /**
     * Copies the representation's ExoPlayer Format fields and the adaptation set's type; since
     * TrackFormat equality covers all of them, two representations match the same format only when
     * every copied field agrees.
     */
    public final TrackFormat toFormat(AdaptationSet adaptationSet, Representation representation) {
        Format realFormat = representation.format;

        return new TrackFormat(
                adaptationSet.type,
                realFormat.label,
                realFormat.sampleMimeType,
                realFormat.language,
                realFormat.roleFlags,
                realFormat.width,
                realFormat.height,
                realFormat.selectionFlags,
                realFormat.bitrate
        );
    }

    /**
     * Does nothing without an initialization URI. The header gets the presentation time offset
     * only when it is the first entry, and a duration of -1; a header URL shared by later periods
     * or representations is added once.
     */
    public final void addHeaderSample(Representation representation, Set<String> urlSet, List<SegmentInfo> samples) {
        RangedUri header = representation.getInitializationUri();
        if (header == null) return;

        String headUrl = header.resolveUriString(representation.baseUrl);
        long headOffset = (samples.isEmpty() ? representation.presentationTimeOffsetUs : 0);
        SegmentInfo headSample = new SegmentInfo(true, headUrl, headOffset, -1L);

        if (urlSet.add(headUrl)) {
            samples.add(headSample);
        }
    }

    /**
     * buildTrackGroups adds one group per target format, so the result is this format's group,
     * with an empty sample list when no representation matches.
     */
    public TrackGroup getFirstTrackGroup(DashManifest manifest, TrackFormat trackFormat) throws ParserException {
        List<TrackGroup> trackGroups = buildTrackGroups(manifest, Collections.singletonList(trackFormat));
        return trackGroups.size() > 0 ? trackGroups.get(0) : null;
    }

    /**
     * Collects distinct formats in manifest order, using TrackFormat equality to drop repeats
     * across periods and representations.
     */
    public List<TrackFormat> getFormats(DashManifest manifest, List<String> priorityLanguages) {
        List<TrackFormat> matchingFormats = new ArrayList<>(16);
        Set<TrackFormat> uniqueFormats = new HashSet<>(16);

        for (int p = 0; p < manifest.getPeriodCount(); p++) {
            for (AdaptationSet adaptationSet : manifest.getPeriod(p).adaptationSets) {
                for (Representation representation : adaptationSet.representations) {
                    TrackFormat trackFormat = toFormat(adaptationSet, representation);
                    if (uniqueFormats.add(trackFormat)) {
                        matchingFormats.add(trackFormat);
                    }
                }
            }
        }

        // With priorityLanguages given, every format that is neither audio nor video is kept,
        // while an audio or video format is kept only when its sampleMime starts with one of the
        // entries; kept audio and video formats come first, then the rest. If none match,
        // including for an empty list, the full list is returned unchanged. For example, with the
        // single entry "audio/", a video format video/avc, an audio format audio/mp4a-latm and a
        // text format give the audio format then the text format.
        if (priorityLanguages != null) {
            List<TrackFormat> targetFormats = new ArrayList<>(matchingFormats.size());
            List<TrackFormat> otherFormats = new ArrayList<>(matchingFormats.size());

            for (TrackFormat trackFormat : matchingFormats) {
                if (!trackFormat.isAudioOrVideo()) {
                    otherFormats.add(trackFormat);
                    continue;
                }

                String mime = trackFormat.sampleMime;
                boolean isMatch = false;

                for (String language : priorityLanguages) {
                    if (mime.startsWith(language)) {
                        isMatch = true;
                        break;
                    }
                }

                if (isMatch) {
                    targetFormats.add(trackFormat);
                }
            }

            if (targetFormats.size() > 0) {
                targetFormats.addAll(otherFormats);
                matchingFormats = targetFormats;
            }
        }

        return matchingFormats;
    }

    /**
     * The whole manifest is walked once per target format, so each format's samples are gathered
     * in period order across all periods.
     */
    public List<TrackGroup> buildTrackGroups(DashManifest manifest, List<TrackFormat> targetFormats) throws ParserException {
        if (manifest.dynamic) {
            throw new ParserException(1);
        }

        for (int p = 0; p < manifest.getPeriodCount(); p++) {
            for (AdaptationSet adaptationSet : manifest.getPeriod(p).adaptationSets) {
                // Types 1 and 2 are the audio and video track types, as in TrackFormat.isAudio and
                // isVideo.
                boolean isVid = (adaptationSet.type == 2)
                        || (adaptationSet.type == 1);

                if (isVid) {
                    for (Representation representation : adaptationSet.representations) {
                        // a segment count of -1 means the segment index is unbounded
                        if (representation instanceof Representation.MultiSegmentRepresentation) {
                            Representation.MultiSegmentRepresentation templateRep = (Representation.MultiSegmentRepresentation) representation;
                            if (templateRep.getSegmentCount(manifest.getPeriodDurationUs(p)) == -1) {
                                throw new ParserException(1);
                            }
                        }
                    }
                }
            }
        }

        // A null target list means every distinct format from getFormats, in manifest order.
        if (targetFormats == null) {
            targetFormats = getFormats(manifest, null);
        }

        List<TrackGroup> allTrackGroups = new ArrayList<>(targetFormats.size());

        for (TrackFormat format : targetFormats) {
            List<SegmentInfo> allSamples = new ArrayList<>(128);
            Set<String> segmentUrls = new HashSet<>(128);

            for (int p = 0; p < manifest.getPeriodCount(); p++) {
                for (AdaptationSet adaptationSet : manifest.getPeriod(p).adaptationSets) {
                    for (Representation representation : adaptationSet.representations) {
                        TrackFormat trackFormat = toFormat(adaptationSet, representation);
                        if (format.equals(trackFormat)) {
                            long durationUs = manifest.getPeriodDurationUs(p);

                            // A single-segment representation is one file for the whole period.
                            // When the same file continues from the previous period, the new entry
                            // adds the earlier duration and replaces it: periods of 10 s and 5 s
                            // over one URL leave one entry of 15 s with the first entry's offset.
                            if (representation instanceof Representation.SingleSegmentRepresentation) {
                                Representation.SingleSegmentRepresentation segmentRep = (Representation.SingleSegmentRepresentation) representation;
                                addHeaderSample(segmentRep, segmentUrls, allSamples);

                                String segmentUrl = segmentRep.uri.toString();

                                long segmentOffset = (allSamples.isEmpty() ? segmentRep.presentationTimeOffsetUs : 0);
                                long combinedDurationUs = durationUs + getPreviousDuration(segmentUrl, allSamples);
                                SegmentInfo segmentInfo = new SegmentInfo(
                                        false,
                                        segmentUrl,
                                        segmentOffset,
                                        combinedDurationUs
                                );

                                addOrMergeSample(segmentInfo, segmentUrls, allSamples);
                            } else if (representation instanceof Representation.MultiSegmentRepresentation) {
                                Representation.MultiSegmentRepresentation templateRep = (Representation.MultiSegmentRepresentation) representation;
                                addHeaderSample(templateRep, segmentUrls, allSamples);

                                // Segment numbers run from first to first + count - 1; a count of
                                // 0 makes last smaller than first and skips the loop.
                                long first = templateRep.getFirstSegmentNum();
                                long last = (first + templateRep.getSegmentCount(durationUs) - 1);
                                long previousUs = 0;

                                for (long s = first; s <= last; s++) {
                                    // Only an entry that starts the sample list carries the
                                    // presentation time offset, so when a header was added it
                                    // holds the offset and the first segment gets 0.
                                    long segmentOffset = (s == first && allSamples.isEmpty()
                                            ? templateRep.presentationTimeOffsetUs
                                            : 0
                                    );

                                    // previousUs totals durations returned by merges in this
                                    // representation and is added to its last segment, so time
                                    // from replaced entries is kept. With three 2 s segments where
                                    // the second repeats the first's URL, the second replaces the
                                    // first and returns 2 s, and the third is stored as 4 s,
                                    // keeping the 6 s total.
                                    long extraUs = (s == last ? previousUs : 0);
                                    String segmentUrl = templateRep.getSegmentUrl(s).resolveUriString(templateRep.baseUrl);
                                    long combinedDurationUs = templateRep.getDurationUs(s, durationUs) + extraUs;

                                    SegmentInfo segmentInfo = new SegmentInfo(
                                            false,
                                            segmentUrl,
                                            segmentOffset,
                                            combinedDurationUs
                                    );

                                    previousUs += addOrMergeSample(segmentInfo, segmentUrls, allSamples);
                                }
                            }
                        }
                    }
                }
            }

            TrackGroup trackGroup = new TrackGroup(format, allSamples);
            allTrackGroups.add(trackGroup);
        }

        return allTrackGroups;
    }
}
