/*
 * Turns a parsed HLS master playlist into a deduplicated list of Track objects, and a media
 * playlist into an ordered list of Segment objects. buildTracks walks each variant and either
 * pairs it with matching renditions through createTrack or builds a track from the variant itself.
 * It then adds renditions with their own URI that no track covers yet, and can narrow the result
 * by codec prefix. Every URI is resolved against baseUrl, and addUnique keeps the first track per
 * equal format, so insertion order decides which duplicate survives.
 */
package hls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.android.exoplayer2.util.MimeTypes;
import com.iheartradio.m3u8.data.MasterPlaylist;
import com.iheartradio.m3u8.data.MediaData;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.MediaType;
import com.iheartradio.m3u8.data.PlaylistData;
import com.iheartradio.m3u8.data.StreamInfo;
import com.iheartradio.m3u8.data.TrackData;
import com.iheartradio.m3u8.data.TrackInfo;

import codecfilter.AudioCodecFilter;
import codecfilter.VideoCodecFilter;
import filter.Filter;
import m3u8.InitSegment;
import mime.MimeTypeUtils;
import web.urlutil.UrlUtils;

public class PlaylistMapper {
  public static final int UNKNOWN_KIND = 0;

  /**
   * Kind codes 1 and 2 are matched against a variant's AUDIO and VIDEO group ids, while 3 and 4
   * fill the subtitle and closed-caption label slots. A null codecPrefixes skips the final
   * filtering.
   */
  public List<Track> buildTracks(String baseUrl, MasterPlaylist master, List<String> codecPrefixes) {
    List<Track> tracks = new ArrayList<>(16);

    for (PlaylistData variant : master.getPlaylists()) {
      // Kind-2 renditions are paired only with variants classify rates 2, and kind-1 renditions
      // only with those rated 1.
      int type = this.classify(variant);
      StreamInfo info = variant.getStreamInfo();
      boolean matchedVideo = false;
      if (type == 2 && info.hasVideo()) {
        for (MediaData rendition : master.getMediaData()) {
          if (this.getKindCode(rendition) == 2 && rendition.getGroupId().equals(info.getVideo())) {
            this.addUnique(tracks, this.createTrack(baseUrl, variant, rendition));
            matchedVideo = true;
          }
        }
      }

      boolean matchedAudio = false;
      if (type == 1 && info.hasAudio()) {
        for (MediaData rendition : master.getMediaData()) {
          if (this.getKindCode(rendition) == 1 && rendition.getGroupId().equals(info.getAudio())) {
            this.addUnique(tracks, this.createTrack(baseUrl, variant, rendition));
            matchedAudio = true;
          }
        }
      }

      // Reached when no rendition was paired, so the variant's own URI becomes the track. For
      // example, a variant with a bandwidth of 800000 and no groups gives one track at that
      // bandwidth, with an empty name and language "und".
      if (!matchedVideo && !matchedAudio) {
        // Audio rendition without its own URI that belongs to this variant's audio group
        MediaData audio = null;
        if (info.hasAudio()) {
          for (MediaData rendition : master.getMediaData()) {
            if (!rendition.hasUri() && this.getKindCode(rendition) == 1 && rendition.getGroupId().equals(info.getAudio())) {
              audio = rendition;
              break;
            }
          }
        }

        int width = info.hasResolution() ? info.getResolution().width : -1;
        int height = info.hasResolution() ? info.getResolution().height : -1;
        int frameRate = this.getRoundedDuration(info);
        String name = audio != null ? audio.getName() : "";
        String language = audio != null ? audio.getLanguage() : "und";
        String codecs = this.joinValues(info.getCodecs());
        String[] labels = this.extractLabels(info);
        // The third Track argument is true only when a URI-less audio rendition of this variant's
        // group was found.
        Track track = new Track(new TrackFormat(info.getBandwidth(), name, "", codecs, UrlUtils.resolveUrl(baseUrl, variant.getUri())), this.classify(variant), audio != null, language, width, height, frameRate, labels[0], labels[1], labels[2], labels[3]);
        this.addUnique(tracks, track);
      }
    }

    // Second pass: each rendition with a URI that no first-pass track points at becomes a
    // standalone track. It takes its codec information from the first variant that references its
    // group.
    for (MediaData rendition : master.getMediaData()) {
      if (rendition.hasUri()) {
        String url = UrlUtils.resolveUrl(baseUrl, rendition.getUri());
        boolean known = false;
        for (Track track : tracks) {
          if (track.format.url.equals(url)) {
            known = true;
            break;
          }
        }

        if (!known) {
          int kind = this.getKindCode(rendition);
          int groupKind = this.getKindCode(rendition);
          String groupId = rendition.getGroupId();
          PlaylistData variant = null;
          for (PlaylistData candidate : master.getPlaylists()) {
            StreamInfo candidateInfo = candidate.getStreamInfo();
            // Only kinds 1 and 2 can find a variant; subtitle and caption renditions keep info
            // null and get empty codecs.
            if (groupKind == 1 && groupId.equals(candidateInfo.getAudio()) || groupKind == 2 && groupId.equals(candidateInfo.getVideo())) {
              variant = candidate;
              break;
            }
          }

          StreamInfo info;
          if (variant != null) {
            info = variant.getStreamInfo();
          } else {
            info = null;
          }

          String codecs;
          if (info != null && info.hasCodecs()) {
            if (!rendition.hasUri()) {
              codecs = this.joinValues(variant.getStreamInfo().getCodecs());
            } else {
              int codecKind = this.getKindCode(rendition);
              // This list keeps only codecs that MimeTypeUtils maps to an audio MIME type; codecs
              // it cannot map are dropped.
              if (codecKind == 1) {
                List<String> audioCodecs;
                if (!info.hasCodecs()) {
                  audioCodecs = Collections.emptyList();
                } else {
                  audioCodecs = new ArrayList<>(4);
                  for (String codec : info.getCodecs()) {
                    String trimmed = codec.trim();
                    String mimeType = MimeTypeUtils.fromCodec(trimmed);
                    if (mimeType != null && MimeTypes.isAudio(mimeType)) {
                      audioCodecs.add(trimmed);
                    }
                  }
                }
                codecs = this.joinValues(audioCodecs);
              } else if (codecKind == 2) {
                codecs = this.joinValues(this.filterValues(info, VideoCodecFilter.INSTANCE));
              } else {
                codecs = "";
              }
            }
          } else {
            codecs = "";
          }

          // Only the label slot matching the rendition's kind receives its group id, in the audio,
          // video, subtitles, closed-captions order extractLabels uses.
          String[] labels = new String[]{kind == 1 ? rendition.getGroupId() : "", kind == 2 ? rendition.getGroupId() : "", kind == 3 ? rendition.getGroupId() : "", kind == 4 ? rendition.getGroupId() : ""};
          String language = rendition.getLanguage();
          // Rendition-only tracks get -1 for bandwidth, width, height and frame rate, and false
          // for the third flag; a missing language becomes "und".
          this.addUnique(tracks, new Track(new TrackFormat(-1, rendition.getName(), rendition.getGroupId(), codecs, UrlUtils.resolveUrl(baseUrl, rendition.getUri())), kind, false, language != null ? language : "und", -1, -1, -1, labels[0], labels[1], labels[2], labels[3]));
        }
      }
    }

    // Keeps only tracks whose codecs all start with one of the given prefixes, when any do
    if (codecPrefixes != null) {
      // If no track passes, the unfiltered list is returned as it was. Otherwise the passing
      // tracks come first and the set-aside tracks are appended after them. Example: prefixes
      // ["avc1","mp4a"] keep "avc1.64001f,mp4a.40.2" but drop "hvc1.1.6.L93.B0". Empty codecs
      // split into one empty string, which passes only if a prefix is empty.
      List<Track> supported = new ArrayList<>(tracks.size());
      List<Track> others = new ArrayList<>(tracks.size());
      for (Track track : tracks) {
        // Tracks that Track reports as neither audio nor video, with a nonzero kind, skip the
        // codec test and survive whenever filtering applies.
        if (!track.isVideo() && !track.isAudio() && track.kind != 0) {
          others.add(track);
          continue;
        }

        boolean allMatch = true;
        for (String codec : Arrays.asList(track.format.codecs.split(","))) {
          boolean matches = false;
          for (String prefix : codecPrefixes) {
            if (codec.startsWith(prefix)) {
              matches = true;
              break;
            }
          }

          if (!matches) {
            allMatch = false;
            break;
          }
        }

        if (allMatch) {
          supported.add(track);
        }
      }

      if (supported.size() > 0) {
        supported.addAll(others);
        tracks = supported;
      }
    }

    return tracks;
  }

  /**
   * Puts the init segment first, with duration -1, when the playlist declares one. A URL seen
   * before is dropped, unless it repeats the last kept segment; in that case the two are merged.
   */
  public List<Segment> buildSegments(String baseUrl, MediaPlaylist playlist) {
    List<TrackData> mediaSegments = playlist.getTracks();
    ArrayList<Segment> segments = new ArrayList<>(mediaSegments.size() + 1);
    HashSet<String> seenUrls = new HashSet<>(mediaSegments.size() + 1);
    InitSegment initSegment = InitSegment.of(playlist);
    String initUrl;
    if (initSegment != null) {
      initUrl = UrlUtils.resolveUrl(baseUrl, initSegment.uri);
    } else {
      initUrl = null;
    }

    if (initUrl != null) {
      Segment init = new Segment(true, initUrl, -1L);
      if (seenUrls.add(initUrl)) {
        segments.add(init);
      }
    }

    for (TrackData mediaSegment : mediaSegments) {
      String url = UrlUtils.resolveUrl(baseUrl, mediaSegment.getUri());
      TrackInfo extInf;
      if (mediaSegment.hasTrackInfo()) {
        extInf = mediaSegment.getTrackInfo();
      } else {
        extInf = null;
      }

      // EXTINF seconds become microseconds, e.g. 4.0 s gives 4000000; a segment without track info
      // gets -1.
      long durationUs = extInf != null ? (long) (extInf.duration * TimeUnit.SECONDS.toMicros(1L)) : -1L;
      Segment segment = new Segment(false, url, durationUs);
      if (seenUrls.add(url)) {
        segments.add(segment);
        continue;
      }

      Segment last;
      if (segments.size() > 0) {
        last = segments.get(segments.size() - 1);
      } else {
        last = null;
      }

      // A repeated last segment is merged into one, adding up the durations
      if (last != null && last.url.equals(segment.url)) {
        String segmentUrl = segment.url;
        Segment previous;
        if (segments.size() > 0) {
          previous = segments.get(segments.size() - 1);
        } else {
          previous = null;
        }

        // A non-positive earlier duration adds nothing, so merging onto the init segment (-1)
        // keeps the new duration. Example: a.ts 2000000 followed by a.ts 3000000 leaves one a.ts
        // of 5000000. The new object replaces the old one, so its isInit flag wins.
        long previousDurationUs = 0L;
        if (previous != null && previous.url.equals(segmentUrl)) {
          long duration = previous.durationUs;
          if (duration > 0L) {
            previousDurationUs = duration;
          }
        }

        segment.durationUs += previousDurationUs;
        segments.remove(segments.size() - 1);
        segments.add(segment);
      }
    }

    return segments;
  }

  /**
   * Deduplicates by TrackFormat.equals, so a later track with an equal format is discarded even if
   * its kind or labels differ.
   */
  public final void addUnique(List<Track> tracks, Track track) {
    boolean exists = false;
    for (Track existing : tracks) {
      if (existing.format.equals(track.format)) {
        exists = true;
        break;
      }
    }

    if (!exists) {
      tracks.add(track);
    }
  }

  /**
   * Builds a track for a variant paired with one rendition. Resolution and frame rate apply only
   * to video renditions. Codecs are the variant's whole list for a URI-less rendition, or the
   * audio or video subset when the rendition has its own URI. The URL falls back to the variant's
   * when the rendition has none.
   */
  public final Track createTrack(String baseUrl, PlaylistData variant, MediaData rendition) {
    StreamInfo info = variant.getStreamInfo();
    int width = this.isVideo(rendition) && info.hasResolution() ? info.getResolution().width : -1;
    int height = this.isVideo(rendition) && info.hasResolution() ? info.getResolution().height : -1;
    int frameRate = this.isVideo(rendition) ? this.getRoundedDuration(info) : -1;

    String codecs;
    if (info.hasCodecs()) {
      if (!rendition.hasUri()) {
        codecs = this.joinValues(info.getCodecs());
      } else {
        int codecKind = this.getKindCode(rendition);
        if (codecKind == 1) {
          codecs = this.joinValues(this.filterValues(info, AudioCodecFilter.INSTANCE));
        } else if (codecKind == 2) {
          codecs = this.joinValues(this.filterValues(info, VideoCodecFilter.INSTANCE));
        } else {
          codecs = "";
        }
      }
    } else {
      codecs = "";
    }

    String[] labels = this.extractLabels(info);
    int bandwidth = info.getBandwidth();
    String name = rendition.getName();
    String groupId = rendition.getGroupId();
    String url = UrlUtils.resolveUrl(baseUrl, rendition.hasUri() ? rendition.getUri() : variant.getUri());
    TrackFormat format = new TrackFormat(bandwidth, name, groupId, codecs, url);
    int kind = this.getKindCode(rendition);

    // True when the codecs contain both an audio and a video entry (unknown codecs count as either)
    boolean hasAudioAndVideo = false;
    if (info.hasCodecs()) {
      boolean hasAudio = false;
      for (String codec : info.getCodecs()) {
        String mimeType = MimeTypeUtils.fromCodec(codec.trim());
        if (mimeType == null || MimeTypes.isAudio(mimeType)) {
          hasAudio = true;
          break;
        }
      }

      if (hasAudio) {
        boolean hasVideo = false;
        for (String codec : info.getCodecs()) {
          String mimeType = MimeTypeUtils.fromCodec(codec.trim());
          if (mimeType == null || MimeTypes.isVideo(mimeType)) {
            hasVideo = true;
            break;
          }
        }
        hasAudioAndVideo = hasVideo;
      }
    }

    String language = rendition.getLanguage();
    return new Track(format, kind, hasAudioAndVideo, language != null ? language : "und", width, height, frameRate, labels[0], labels[1], labels[2], labels[3]);
  }

  public final boolean isVideo(MediaData rendition) {
    return rendition.getType() == MediaType.VIDEO;
  }

  // Maps the rendition type to a kind code from 1 to 4, or 0 for an unknown type
  public final int getKindCode(MediaData rendition) {
    // Depends on the declaration order of the MediaType constants; reordering that enum changes
    // every kind code.
    switch (rendition.getType().ordinal()) {
      case 0:
        return 1;
      case 1:
        return 2;
      case 2:
        return 3;
      case 3:
        return 4;
      default:
        rendition.getType().name();
        return 0;
    }
  }

  // Returns 1 for a variant treated as audio only, else 2
  public final int classify(PlaylistData variant) {
    // Audio-only detection runs only for variants with neither resolution nor frame rate. Codecs
    // that MimeTypeUtils cannot map are ignored, and any codec mapped to a non-audio type rules
    // audio-only out. Failing that, an AUDIO group without a VIDEO group yields 2, and a VIDEO
    // group without an AUDIO group yields 1.
    StreamInfo info = variant.getStreamInfo();
    if (!info.hasResolution() && !info.hasFrameRate()) {
      List<String> codecs = info.getCodecs();
      boolean audioOnly = false;
      if (codecs != null && !codecs.isEmpty()) {
        audioOnly = true;
        for (String codec : codecs) {
          String mimeType = MimeTypeUtils.fromCodec(codec);
          if (mimeType != null && !MimeTypes.isAudio(mimeType)) {
            audioOnly = false;
            break;
          }
        }
      }

      if (audioOnly) {
        return 1;
      }

      boolean hasVideoGroup = info.hasVideo();
      boolean hasAudioGroup = info.hasAudio();
      if (hasAudioGroup && !hasVideoGroup) {
        return 2;
      }

      if (hasVideoGroup && !hasAudioGroup) {
        return 1;
      }
    }

    return 2;
  }

  /**
   * Rounds the frame rate up, e.g. 29.97 gives 30, and returns -1 when no frame rate is given.
   */
  public final int getRoundedDuration(StreamInfo info) {
    return info.hasFrameRate() ? (int) Math.ceil(info.getFrameRate()) : -1;
  }

  /**
   * Slot order is audio, video, subtitles, closed captions, as callers pass them to Track; absent
   * groups become "".
   */
  public final String[] extractLabels(StreamInfo info) {
    String[] labels = new String[4];
    labels[0] = info.hasAudio() ? info.getAudio() : "";
    labels[1] = info.hasVideo() ? info.getVideo() : "";
    String subtitlesGroup = info.getSubtitles();
    labels[2] = subtitlesGroup == null ? "" : subtitlesGroup;
    String closedCaptionsGroup = info.getClosedCaptions();
    labels[3] = closedCaptionsGroup != null ? closedCaptionsGroup : "";
    return labels;
  }

  /**
   * Trims each value and joins with commas, e.g. [" avc1.4d401f", "mp4a.40.2 "] gives
   * "avc1.4d401f,mp4a.40.2"; null or empty input gives "".
   */
  public final String joinValues(List<String> values) {
    if (values != null && !values.isEmpty()) {
      StringBuilder builder = new StringBuilder(128);
      for (String value : values) {
        if (builder.length() > 0) {
          builder.append(",");
        }

        builder.append(value.trim());
      }

      return builder.toString();
    } else {
      return "";
    }
  }

  /**
   * The filter receives the mapped MIME type, which may be null for an unknown codec; accepted
   * codecs are returned trimmed, in their original order.
   */
  public final List<String> filterValues(StreamInfo info, Filter<String> filter) {
    if (!info.hasCodecs()) {
      return Collections.emptyList();
    } else {
      ArrayList<String> values = new ArrayList<>(4);
      for (String codec : info.getCodecs()) {
        String trimmed = codec.trim();
        if (filter.accepts(MimeTypeUtils.fromCodec(trimmed))) {
          values.add(trimmed);
        }
      }

      return values;
    }
  }
}
