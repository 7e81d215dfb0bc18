package adblock.filter;

import web.urlutil.UrlCodec;
import web.urlutil.UrlUtils;

/**
 * Extracts values from the metadata header lines of an Adblock Plus filter list.
 */

public class MetadataParser {

  /**
   * Removes the prefix and surrounding blanks, then applies UrlCodec.decodeUtf8 and
   * UrlUtils.stripTrailingSlashes.
   */
  public final String extractValue(final String line, final String prefix) {
    return UrlUtils.stripTrailingSlashes(UrlCodec.decodeUtf8(line.substring(prefix.length()).trim()));
  }

}
