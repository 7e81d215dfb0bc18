/*
 * Classifies file extensions into coarse media kinds. A fixed lowercase table maps known
 * extensions to a MediaType, and getTypeForExtension falls back to the multipart patterns, so
 * numbered split-archive parts count as ARCHIVE and anything else as OTHER. The other helpers
 * consult only the table or compare fixed strings. They expect the bare extension without its dot,
 * as PathUtils.getExtension returns it.
 */
package io.files;

import android.annotation.SuppressLint;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static io.files.MediaTypes.MediaType.APPLICATION;
import static io.files.MediaTypes.MediaType.ARCHIVE;
import static io.files.MediaTypes.MediaType.AUDIO;
import static io.files.MediaTypes.MediaType.DOCUMENT;
import static io.files.MediaTypes.MediaType.IMAGE;
import static io.files.MediaTypes.MediaType.OTHER;
import static io.files.MediaTypes.MediaType.TORRENT;
import static io.files.MediaTypes.MediaType.VIDEO;

/**
 * toLowerCase() below uses the device default locale, which is the case this lint warning flags
 * and the annotation silences.
 */
@SuppressLint("DefaultLocale")
public class MediaTypes {

    /**
     * Keys are all lowercase, so every lookup lowers its argument first; the anonymous HashMap
     * subclass fills itself in its initializer and is then wrapped read-only, so put on this view
     * throws UnsupportedOperationException.
     */
    public static Map<String, MediaType> extensionTypes = Collections.unmodifiableMap(new HashMap<String, MediaType>() {
        {
            put("bz2", ARCHIVE);
            put("bzip2", ARCHIVE);
            put("gz", ARCHIVE);
            put("gzip", ARCHIVE);
            put("tar", ARCHIVE);
            put("tgz", ARCHIVE);
            put("tbz2", ARCHIVE);
            put("7z", ARCHIVE);
            put("z", ARCHIVE);
            put("zip", ARCHIVE);
            put("sit", ARCHIVE);
            put("ace", ARCHIVE);
            put("iso", ARCHIVE);
            put("cab", ARCHIVE);

            put("jpg", IMAGE);
            put("jpeg", IMAGE);
            put("gif", IMAGE);
            put("png", IMAGE);
            put("svg", IMAGE);
            put("psd", IMAGE);
            put("pdd", IMAGE);
            put("tif", IMAGE);
            put("tiff", IMAGE);
            put("bmp", IMAGE);
            put("ai", IMAGE);
            put("dib", IMAGE);
            put("dwg", IMAGE);
            put("ico", IMAGE);

            put("3ga", AUDIO);
            put("aa", AUDIO);
            put("aa3", AUDIO);
            put("aax", AUDIO);
            put("ra", AUDIO);
            put("ram", AUDIO);
            put("rax", AUDIO);
            put("aif", AUDIO);
            put("aiff", AUDIO);
            put("aifc", AUDIO);
            put("mp2", AUDIO);
            put("mp3", AUDIO);
            put("mpa", AUDIO);
            put("mpc", AUDIO);
            put("mp_", AUDIO);
            put("mpu", AUDIO);
            put("m1a", AUDIO);
            put("m2a", AUDIO);
            put("m4a", AUDIO);
            put("m4p", AUDIO);
            put("m4r", AUDIO);
            put("wav", AUDIO);
            put("aac", AUDIO);
            // vob sits among the audio entries but maps to VIDEO, so isAudioExtension("vob") is
            // false and isVideoExtension("vob") is true.
            put("vob", VIDEO);
            put("ogg", AUDIO);
            put("weba", AUDIO);
            put("dvf", AUDIO);
            put("wma", AUDIO);
            put("mid", AUDIO);
            put("midi", AUDIO);
            put("flac", AUDIO);
            put("snd", AUDIO);
            put("pcast", AUDIO);
            put("caff", AUDIO);

            put("3gp", VIDEO);
            put("3gpp", VIDEO);
            put("wmv", VIDEO);
            put("avi", VIDEO);
            put("mpg", VIDEO);
            put("mpeg", VIDEO);
            put("mp4", VIDEO);
            put("m15", VIDEO);
            put("m1v", VIDEO);
            put("m21", VIDEO);
            put("m2v", VIDEO);
            put("m2t", VIDEO);
            put("m2ts", VIDEO);
            put("m2p", VIDEO);
            put("m4v", VIDEO);
            put("m4u", VIDEO);
            put("m4e", VIDEO);
            put("m4s", VIDEO);
            put("mov", VIDEO);
            put("mkv", VIDEO);
            // ts is also matched by isTransportStream and isSegmentExtension; m4s below is matched
            // by isSegmentExtension.
            put("ts", VIDEO);
            put("tp", VIDEO);
            put("qt", VIDEO);
            put("rm", VIDEO);
            put("rmvb", VIDEO);
            put("flv", VIDEO);
            put("divx", VIDEO);
            put("xvid", VIDEO);
            put("webm", VIDEO);
            // Playlist and manifest extensions map to VIDEO, so isMediaExtension and
            // isVideoExtension accept m3u, m3u8 and mpd.
            put("m3u", VIDEO);
            put("m3u8", VIDEO);
            put("mpd", VIDEO);

            put("dat", DOCUMENT);
            put("pdf", DOCUMENT);
            put("doc", DOCUMENT);
            put("dot", DOCUMENT);
            put("docx", DOCUMENT);
            put("docm", DOCUMENT);
            put("dotx", DOCUMENT);
            put("xl", DOCUMENT);
            put("xlc", DOCUMENT);
            put("xls", DOCUMENT);
            put("xlsx", DOCUMENT);
            put("xlsm", DOCUMENT);
            put("xlt", DOCUMENT);
            put("xltx", DOCUMENT);
            put("xltm", DOCUMENT);
            put("ppt", DOCUMENT);
            put("pptx", DOCUMENT);
            put("pps", DOCUMENT);
            put("ppsx", DOCUMENT);
            put("txt", DOCUMENT);
            put("rtf", DOCUMENT);
            put("chm", DOCUMENT);
            put("ps", DOCUMENT);
            put("eps", DOCUMENT);
            put("pub", DOCUMENT);
            put("md", DOCUMENT);
            put("wp", DOCUMENT);
            put("csv", DOCUMENT);
            put("pxl", DOCUMENT);
            put("psw", DOCUMENT);
            put("odt", DOCUMENT);
            put("odm", DOCUMENT);
            put("ott", DOCUMENT);
            put("odp", DOCUMENT);
            put("odf", DOCUMENT);
            put("log", DOCUMENT);
            put("conf", DOCUMENT);

            put("app", APPLICATION);
            put("apk", APPLICATION);
            put("exe", APPLICATION);
            put("msi", APPLICATION);
            put("bat", APPLICATION);
            put("sh", APPLICATION);
            put("pkg", APPLICATION);
            put("jar", APPLICATION);
            put("swf", APPLICATION);

            put("torrent", TORRENT);
        }
    });

    /**
     * matches() needs the whole string to fit, so "r00" and "r15" match but "rar" and a bare "r"
     * do not. The list from Arrays.asList is fixed in size.
     */
    public static List<Pattern> multipartPatterns = Arrays.asList(
            Pattern.compile("r\\d+")
    );

    /**
     * OTHER appears in no table entry; only getTypeForExtension returns it, as a fallback.
     */
    public enum MediaType {
        ARCHIVE, IMAGE, AUDIO, VIDEO, DOCUMENT, APPLICATION, TORRENT, OTHER
    }

    /**
     * Example: "MP3" lowers to "mp3" and returns AUDIO; "R01" is not in the table, lowers to
     * "r01", matches the multipart pattern and returns ARCHIVE; "xyz" returns OTHER. A null
     * extension throws NullPointerException.
     */
    public static MediaType getTypeForExtension(String extension) {
        MediaType type = extensionTypes.get(extension.toLowerCase());
        if (type == null) {
            return matchesMultipartExtension(extension.toLowerCase()) ? ARCHIVE : OTHER;
        }
        return type;
    }

    /**
     * Patterns are case-sensitive and the input is not lowered here, so "R01" gives false unless
     * the caller lowers it first, as getTypeForExtension does.
     */
    public static boolean matchesMultipartExtension(String extension) {
        for (Pattern pattern : multipartPatterns) {
            final Matcher m = pattern.matcher(extension);
            if (m.matches()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Exact match ignoring case, so ".ts" with its dot gives false.
     */
    public static boolean isTransportStream(String extension) {
        return extension.equalsIgnoreCase("ts");
    }

    public static boolean isSegmentExtension(String extension) {
        return extension.equalsIgnoreCase("ts") || extension.equalsIgnoreCase("m4s");
    }

    public static boolean isHlsPlaylist(String extension) {
        return extension.equalsIgnoreCase("m3u8");
    }

    public static boolean isDashManifest(String extension) {
        return extension.equalsIgnoreCase("mpd");
    }

    /**
     * Table lookups only, so multipart names such as "r01" are never media.
     */
    public static boolean isMediaExtension(String extension) {
        return hasType(extension, VIDEO) || hasType(extension, AUDIO);
    }

    /**
     * Uses the table without the multipart fallback, so hasType("r01", ARCHIVE) is false although
     * getTypeForExtension("r01") is ARCHIVE; the null check makes a null type always give false.
     */
    public static boolean hasType(String extension, MediaType type) {
        MediaType found = extensionTypes.get(extension.toLowerCase());
        return found != null && found == type;
    }

    public static boolean isVideoExtension(String extension) {
        return hasType(extension, VIDEO);
    }

    /**
     * Same table-only rule as hasType: "vob" and unknown extensions give false.
     */
    public static boolean isAudioExtension(String extension) {
        return hasType(extension, AUDIO);
    }

}
