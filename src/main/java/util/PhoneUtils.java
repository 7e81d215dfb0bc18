package util;

import web.urlutil.UrlCodec;

public class PhoneUtils {
    /**
     * The WebView hands phone numbers URL-encoded, sometimes with the tel: scheme.
     */
    public static String decodeNumber(String number) {
        String decoded = UrlCodec.decodeUtf8(number);
        return decoded.startsWith("tel:") ? decoded.substring(4) : decoded;
    }
}
