/*
 * Wraps URLDecoder and URLEncoder with UTF-8; the quiet forms return the input unchanged on any
 * exception.
 */
package web.urlutil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UrlCodec {

    public static final int NONE = 0;

    public static String decodeUtf8(String s) {
        try {
            // Malformed escapes such as a trailing '%' throw and fall back to the raw string.
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception ex) {
        }

        return s;
    }

    /**
     * Only this form passes the checked exception to its caller.
     */
    public static String encodeUtf8(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }

    public static String encodeUtf8Quietly(String s) {
        try {
            return encodeUtf8(s);
        } catch (Exception ex) {
        }

        return s;
    }

}
