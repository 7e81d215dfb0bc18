/*
 * Checks how PlaylistMapper turns parsed HLS master playlists into a flat Track list and media
 * playlists into a Segment list. Each test parses inline playlist text with the m3u8 library in
 * lenient mode and hands the master or media part to the mapper, with the same base URL used to
 * resolve relative URIs. Track results are compared as one compact string from describe, so a
 * single assertion covers kind, path, bandwidth, codecs, language, size, frame rate and audio
 * group for every track in order.
 */
package hls;

import static org.junit.Assert.assertEquals;

import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistMapperTest {
  /**
   * Base playlist URL; relative URIs in the test playlists resolve against its directory.
   */
  static final String BASE = "http://media.test/hls/index.m3u8";
  /**
   * One audio rendition in group "aud" plus two variants: a video+audio variant that points at
   * that group and an audio-only variant with no resolution.
   */
  static final String MASTER = "#EXTM3U\n"
      + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",URI=\"a/en.m3u8\"\n"
      + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,FRAME-RATE=29.97,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"aud\"\nv/360.m3u8\n"
      + "#EXT-X-STREAM-INF:BANDWIDTH=64000,CODECS=\"mp4a.40.2\"\na/only.m3u8\n";

  /**
   * Parses playlist text as UTF-8 EXT_M3U in lenient mode; callers take the master or media part
   * they need.
   */
  static Playlist parse(String text) throws Exception {
    return new PlaylistParser(new ByteArrayInputStream(text.getBytes()), Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT).parse();
  }

  /**
   * Renders each track as "kind path bandwidth codecs language WxH@fps group;" so a whole list is
   * compared in one assertion.
   */
  static String describe(List<Track> tracks) {
    StringBuilder sb = new StringBuilder();
    for (Track t : tracks) {
      TrackFormat f = t.format;
      sb.append(t.kind).append(' ').append(f.url.substring(22)).append(' ').append(f.bandwidth).append(' ').append(f.codecs)
          .append(' ').append(t.language).append(' ').append(t.width).append('x').append(t.height).append('@').append(t.frameRate)
          .append(' ').append(t.audioGroup).append(';');
    }
    return sb.toString();
  }

  @Test
  public void masterBecomesTracksAndMediaBecomesSegments() throws Exception {
    PlaylistMapper mapper = new PlaylistMapper();
    // A null codec list applies no filter. In the expected string variants come first, in file
    // order, and then the rendition; 29.97 fps comes out as 30, a missing language as "und", and a
    // missing size or rate as -1.
    List<Track> tracks = mapper.buildTracks(BASE, parse(MASTER).getMasterPlaylist(), null);
    // The audio rendition has no bandwidth of its own (-1) and takes the mp4a.40.2 audio codec
    // from the variant that refers to its group.
    assertEquals("2 v/360.m3u8 800000 avc1.4d401f,mp4a.40.2 und 640x360@30 aud;"
        + "1 a/only.m3u8 64000 mp4a.40.2 und -1x-1@-1 ;"
        + "1 a/en.m3u8 -1 mp4a.40.2 en -1x-1@-1 aud;", describe(tracks));

    // Media playlist with an EXT-X-MAP init segment, one relative segment and one absolute
    // segment.
    String media = "#EXTM3U\n#EXT-X-VERSION:5\n#EXT-X-TARGETDURATION:5\n#EXT-X-MAP:URI=\"init.mp4\"\n"
        + "#EXTINF:4.5,\nseg1.m4s\n#EXTINF:4.0,\nhttp://cdn.test/seg2.m4s\n#EXT-X-ENDLIST\n";
    List<Segment> segments = mapper.buildSegments(BASE, parse(media).getMediaPlaylist());
    // The init segment comes first with duration -1. EXTINF seconds become microseconds (4.5 gives
    // 4500000). The relative URI resolves against BASE, and the absolute CDN URI is kept
    // unchanged.
    assertEquals(Arrays.asList(new Segment(true, "http://media.test/hls/init.mp4", -1),
        new Segment(false, "http://media.test/hls/seg1.m4s", 4500000),
        new Segment(false, "http://cdn.test/seg2.m4s", 4000000)), segments);
  }

  @Test
  public void codecPrefixesFilterTracksUnlessNoneMatch() throws Exception {
    PlaylistMapper mapper = new PlaylistMapper();
    // With the "mp4a" prefix only the two tracks whose codecs are just mp4a.40.2 remain; the video
    // variant that also lists mp4a is dropped.
    List<Track> audio = mapper.buildTracks(BASE, parse(MASTER).getMasterPlaylist(), Arrays.asList("mp4a"));
    assertEquals("1 a/only.m3u8 64000 mp4a.40.2 und -1x-1@-1 ;1 a/en.m3u8 -1 mp4a.40.2 en -1x-1@-1 aud;", describe(audio));
    // No track has a codec starting with "hev1", so the filter is not applied and all three tracks
    // come back.
    assertEquals(3, mapper.buildTracks(BASE, parse(MASTER).getMasterPlaylist(), Arrays.asList("hev1")).size());
  }

  @Test
  public void videoRenditionsAndMuxedAudio() throws Exception {
    String master = "#EXTM3U\n"
        + "#EXT-X-MEDIA:TYPE=VIDEO,GROUP-ID=\"vid\",NAME=\"Main\",URI=\"v/main.m3u8\"\n"
        + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Muxed\",LANGUAGE=\"de\"\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=500000,RESOLUTION=320x180,CODECS=\"avc1.42e00a,mp4a.40.2\",VIDEO=\"vid\"\nv/low.m3u8\n"
        + "#EXT-X-STREAM-INF:BANDWIDTH=900000,RESOLUTION=640x360,CODECS=\"avc1.4d401f,mp4a.40.2\",AUDIO=\"aud\"\nv/mid.m3u8\n";
    // The first variant is replaced by its video rendition v/main.m3u8, which keeps the variant's
    // bandwidth and 320x180 size.
    List<Track> tracks = new PlaylistMapper().buildTracks(BASE, parse(master).getMasterPlaylist(), null);
    // The video rendition takes the variant's video codec only; the URI-less audio rendition marks
    // the second variant as carrying its audio.
    assertEquals("2 v/main.m3u8 500000 avc1.42e00a und 320x180@-1 ;2 v/mid.m3u8 900000 avc1.4d401f,mp4a.40.2 de 640x360@-1 aud;", describe(tracks));
    // The AUDIO group's rendition has no URI, so its audio sits inside the variant; the track is
    // flagged muxed and carries the rendition's name and "de" language.
    assertEquals(true, tracks.get(1).muxed);
    assertEquals("Muxed", tracks.get(1).format.name);
  }

  @Test
  public void repeatedSegmentsMergeOnlyWhenAdjacent() throws Exception {
    // a.ts appears twice in a row (4 s and 2 s), then b.ts, then a.ts again after b.ts.
    String media = "#EXTM3U\n#EXT-X-TARGETDURATION:5\n#EXTINF:4.0,\na.ts\n#EXTINF:2.0,\na.ts\n#EXTINF:3.0,\nb.ts\n#EXTINF:1.0,\na.ts\n#EXT-X-ENDLIST\n";
    List<Segment> segments = new PlaylistMapper().buildSegments(BASE, parse(media).getMediaPlaylist());
    // The adjacent a.ts entries merge into one 6 s segment. The later a.ts after b.ts adds neither
    // a new entry nor time, so a.ts stays at 6000000 rather than 7000000.
    assertEquals(Arrays.asList(new Segment(false, "http://media.test/hls/a.ts", 6000000),
        new Segment(false, "http://media.test/hls/b.ts", 3000000)), segments);
  }
}
