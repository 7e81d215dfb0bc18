package codecfilter;

import com.google.android.exoplayer2.util.MimeTypes;

import filter.Filter;

// Accepts a MIME type of the video kind; an unrecognised codec gives null, which is refused.
public class RenditionVideoCodecFilter implements Filter<String> {
  public static final RenditionVideoCodecFilter INSTANCE = new RenditionVideoCodecFilter();

  @Override
  public boolean accepts(String mime) {
    return mime != null && MimeTypes.isVideo(mime);
  }
}
