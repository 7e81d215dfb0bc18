/*
 * Helpers over MediaInfo lists. One checks that every entry has a transport-stream extension, and
 * the other picks the first path from two lists.
 */
package media.transcode;

import io.files.MediaTypes;
import media.MediaInfo;

import java.util.List;

public class TrackUtils {

    public static final int DEFAULT_INDEX = 0;

    public static boolean hasNoBlockedTracks(List<MediaInfo> list) {
        // Every entry has to pass the check, and the list must not be empty
        for (MediaInfo in : list) {
            String extension = in.getExtension();
            if (!MediaTypes.isTransportStream(extension))
                return false;
        }
        return list.size() > 0;
    }

    public static String firstAvailablePath(List<MediaInfo> videos, List<MediaInfo> concatVideos){
        if (videos.size() > 0)
            return videos.get(0).path;
        if (concatVideos.size() > 0)
            return concatVideos.get(0).path;
        // Both lists are empty at this point, and the method returns an empty string rather than
        // null. Entries in videos always take priority over concatVideos.
        return "";
    }
}
