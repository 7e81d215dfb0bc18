package m3u8;

import com.iheartradio.m3u8.data.MediaPlaylist;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The EXT-X-MAP (initialization section) of a media playlist. open-m3u8 has no member for it and
 * keeps the tag among the unknown tags when parsing leniently.
 */
public class InitSegment {
  private static final Pattern URI = Pattern.compile("[:,]\\s*URI=\"([^\"]*)\"");

  public String uri;

  public InitSegment(String uri) {
    this.uri = uri;
  }

  // The first EXT-X-MAP with a URI, or null when the playlist has none.
  public static InitSegment of(MediaPlaylist playlist) {
    if (playlist.hasUnknownTags()) {
      for (String tag : playlist.getUnknownTags()) {
        if (tag.startsWith("#EXT-X-MAP:")) {
          Matcher m = URI.matcher(tag);
          if (m.find()) {
            return new InitSegment(m.group(1));
          }
        }
      }
    }
    return null;
  }
}
