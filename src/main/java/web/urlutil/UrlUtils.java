package web.urlutil;

import android.os.Build;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import io.files.PathUtils;
import text.FileExtensions;

public class UrlUtils {

    /**
     * Works on the URL path, not the host. Returns the extension text from index dot up to the
     * first non-alphanumeric character. Returns "" for an unparsable URL, an empty extension or no
     * dot.
     */
    public static String getPathExtension(String u) {
        String path = getPath(u);
        String extension = PathUtils.getExtension(path);
        int count = extension.length();
        if (count == 0) {
            return "";
        }
        int dot = FileExtensions.indexOfExtension(extension);

        if (dot != -1 && (dot + 1) < extension.length()) {
            // the suffix ends at the first character that is neither a letter nor a digit
            int start = dot + 1;
            start = start < 0 ? 0 : start;
            for (int i = start; i < extension.length(); i++) {
                if (!Character.isLetterOrDigit(extension.charAt(i))) {
                    count = i;
                    break;
                }
            }
        }

        String suffix = "";
        if (dot != -1) {
            // The substring starts at index dot itself, so it includes that character.
            suffix = extension.substring(dot, count);
        }
        return suffix;
    }

    public static String withScheme(String u) {
        // API 28 and newer get "https" and older releases get "http". u is appended as is, so it
        // must not already carry a scheme.
        String scheme = Build.VERSION.SDK_INT >= 28 ? "https" : "http";
        return new StringBuilder().append(scheme).append("://").append(u).toString();
    }

    /**
     * Returns "" rather than null for any string URL cannot parse, including unknown schemes.
     */
    public static String getPath(String u) {
        try {
            URL url = new URL(u);
            return url.getPath();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * Uses the same "" fallback as getPath.
     */
    public static String getHost(String u) {
        try {
            URL url = new URL(u);
            return url.getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * Get the scheme for a given URL.
     *
     * @param url the url to inspect
     * @return null if the scheme cannot be determined, the scheme string otherwise
     */
    public static String getScheme(String url) {
        // Schemes that URL has no handler for fall through to the prefix checks below.
        try {
            URL oUrl = new URL(url);
            if (oUrl.getProtocol() != null) {
                return oUrl.getProtocol();
            }
        } catch (MalformedURLException e) {

        }

        // fall back to manual parsing when URL cannot parse the string
        if (url.startsWith("about:")) {
            return "about";
        }

        if (url.startsWith("data:")) {
            return "data";
        }

        if (url.startsWith("blob:")) {
            return "blob";
        }

        if (url.startsWith("market://")) {
            return "market";
        }

        int pos = url.indexOf(':');
        String scheme = null;

        if (pos != -1 && !url.startsWith("://", pos)) {
            scheme = url.substring(0, pos);
        }

        return scheme;
    }

    /**
     * Determine if an URL has a scheme.
     *
     * @param url the url to check
     * @return true if the url has the form '<scheme>:...', false otherwise
     */
    public static boolean hasScheme(String url) {
        String scheme = getScheme(url);
        // The length check rejects the empty scheme that getScheme returns for strings starting
        // with ':'.
        return scheme != null && scheme.length() > 0;
    }

    /**
     * Determine if an url has an 'http' or 'https' scheme.
     *
     * @param url the url to check
     * @return true if url is an http or https url
     */
    public static boolean isHttpOrHttps(String url) {
        if (isHttp(url)) {
            return true;
        }

        if (url.startsWith("https://")) {
            String scheme = getScheme(url);
            if (scheme != null && scheme.equals("https")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determine if an URL has an HTTP scheme.
     *
     * @param url the url to check
     * @return true if the url has the form 'http:...', false otherwise
     */
    public static boolean isHttp(String url) {
        if (!url.startsWith("http://")) {
            return false;
        }

        String scheme = getScheme(url);
        return scheme != null && scheme.equals("http");
    }

    public static String resolveUrl(String base, String u) {
        boolean isAbsolute = false;
        try {
            URI oUrl = new URI(u);
            if (oUrl.isAbsolute()) {
                isAbsolute = true;
            }
        } catch (URISyntaxException e) {
        }

        // A u that URI cannot parse is still tried as a relative reference.
        if (!isAbsolute) {
            try {
                URL result = new URL(new URL(base), u);
                u = result.toString();
            } catch (MalformedURLException e) {
                return "";
            }
        }

        return u;
    }

    public static String stripTrailingSlashes(String u) {
        // Removes every trailing slash: "a//" gives "a" and "/" gives "".
        return u.replaceAll("/+$", "");
    }


    public static String stripScheme(String url) {
        // strip scheme
        int i = url.indexOf("://");
        if (i != -1) {
            i += 3;
        }

        if (i == -1) {
            i = url.indexOf(':');
            if (i != -1) {
                i += 1;
            }
        }

        return url.substring(i == -1 ? 0 : i);
    }

}
