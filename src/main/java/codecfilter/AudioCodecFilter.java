package codecfilter;

import com.google.android.exoplayer2.util.MimeTypes;

import filter.Filter;

// Accepts a MIME type of the audio kind; an unrecognised codec gives null, which is refused.
public class AudioCodecFilter implements Filter<String> {
  public static final AudioCodecFilter INSTANCE = new AudioCodecFilter();

  @Override
  public boolean accepts(String mime) {
    return mime != null && MimeTypes.isAudio(mime);
  }
}
