/*
 * Derives local file names from download addresses and classifies addresses by extension.
 * resolveFileName is the entry point. A data: URI gets a name built from its media type and made
 * unique in the download directory. Any other address is URL-decoded and named after its last path
 * part, then its host, then the encoded address. The is*Url checks share getUrlExtension and treat
 * any failure as false.
 */
package download;

import io.files.MediaTypes;
import io.files.PathUtils;
import mime.MimeTypeUtils;
import settings.AppPreferences;
import textutil.TextScanner;
import web.urlutil.HostNames;
import web.urlutil.UrlCodec;
import web.urlutil.UrlUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class FileNameUtils {
    public static final int ZERO = 0;

    /**
     * Percent-decoding comes first, so a path ending in my%20clip.mp4 yields my clip.mp4.
     * Malformed escapes make URLDecoder throw IllegalArgumentException, which resolveFileName
     * catches.
     */
    public static String toFileName(String address) throws UnsupportedEncodingException {
        String fullName = URLDecoder.decode(
                address, "UTF-8");
        String fileName = PathUtils.getFileName(UrlUtils.getPath(fullName)).trim();
        // Drops whatever precedes TextScanner's first valid index, so the name can end up empty
        // and fall through to the host.
        fileName = fileName.substring(TextScanner.firstValidIndex(fileName.trim()));
        if (fileName.length() > ZERO) {
            return PathUtils.truncateName(fileName);
        }
        String host = HostNames.hostWithoutWww(fullName);
        if (host.length() > ZERO) {
            // Dots become underscores so no part of the host is later read as an extension.
            return PathUtils.truncateName(host).replace('.', '_');
        }
        // Last resort: the address without its scheme is UTF-8 encoded.
        String name = UrlCodec.encodeUtf8(UrlUtils.stripScheme(fullName));
        return PathUtils.truncateName(name.replace(PathUtils.extensionSeparator,
                "%2E")); // percent-encoded dot
    }

    public static String getUrlExtension(String uri) {
        try {
            String fullName = URLDecoder.decode(
                    uri, "UTF-8");
            return PathUtils.getExtension(UrlUtils.getPath(fullName));
        } catch (Exception e) {
        }
        // Empty when decoding or path parsing fails.
        return "";
    }

    public static String resolveFileName(String uri) {
        try {
            if (uri.startsWith("data:")) {
                return dataUriFileName(uri);
            } else {
                return toFileName(uri);
            }
        } catch (Exception e) {
        }
        // On any failure the raw address is returned unchanged.
        return uri;
    }

    public static String dataUriFileName(String uri) {
        String type = "text/plain";
        // Skips the five characters of the data: prefix when it is present.
        final int indexStart = uri.startsWith("data:")
                ? 5 : 0;
        int indexEnd = uri.indexOf(';', indexStart); // ';' is ASCII-compatible
        int commaIndex = uri.indexOf(',', indexStart); // same here
        // A ';' in the payload after the ',' doesn't end the type.
        if (indexEnd == -1 || (commaIndex != -1 && commaIndex < indexEnd)) {
            indexEnd = commaIndex;
        }
        // Example: data:image/png;base64,AAA yields image/png, while data:,x gives an empty range
        // and keeps text/plain.
        if (indexEnd != -1 && indexStart != indexEnd) {
            type = uri.substring(indexStart, indexEnd);
        }
        String mediaExt = MimeTypeUtils.getExtension(type);
        String fileName = "file";
        // Unknown types keep the bare name file; known ones get a prefix chosen by media category,
        // followed by the extension.
        if (null != mediaExt) {
            if (MediaTypes.hasType(mediaExt, MediaTypes.MediaType.IMAGE)) {
                fileName = PathUtils.appendExtension("image", mediaExt);
            } else if (MediaTypes.hasType(mediaExt, MediaTypes.MediaType.VIDEO)) {
                fileName = PathUtils.appendExtension("video", mediaExt);
            } else if (MediaTypes.hasType(mediaExt, MediaTypes.MediaType.AUDIO)) {
                fileName = PathUtils.appendExtension("audio", mediaExt);
            } else {
                fileName = PathUtils.appendExtension("file", mediaExt);
            }
        }
        try {
            // Makes the name unique against the download directory; if that fails, the plain name
            // is kept.
            File file = PathUtils.createUniqueFile(AppPreferences.getDownloadDir(), fileName);
            fileName = file.getName();
        } catch (Exception e) {
        }
        return fileName;
    }

    public static boolean isHlsPlaylistUrl(String url) {
        try {
            String extension = FileNameUtils.getUrlExtension(url);
            return MediaTypes.isHlsPlaylist(extension);
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isVideoUrl(String url) {
        try {
            String extension = FileNameUtils.getUrlExtension(url);
            return MediaTypes.isMediaExtension(extension);
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isDashManifestUrl(String url) {
        try {
            String extension = FileNameUtils.getUrlExtension(url);
            return MediaTypes.isDashManifest(extension);
        } catch (Exception e) {
        }
        return false;
    }
}
