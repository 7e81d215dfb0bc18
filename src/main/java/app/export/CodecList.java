/*
 * Builds a fixed list of codec names once, at class load, from three base names plus those the
 * running SDK level allows.
 */
package app.export;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class CodecList {
    public static final List<String> CODECS;

    static {
        // Codec names usable on the running API level
        CODECS = new ArrayList<>(16);

        if (CODECS.size() == 0) {
            CODECS.add("avc");
            CODECS.add("mp4a");
            CODECS.add("mp4v");

            int version = Build.VERSION.SDK_INT;
            // On API 21 to 23 the list ends as avc, mp4a, mp4v, vp8, vorbis; from 24, vp9, hvc1
            // and hev1 join.
            if (version >= 21)
                CODECS.add("vp8");
            if (version >= 24)
                CODECS.add("vp9");
            if (version >= 21)
                CODECS.add("vorbis");
            if (version >= 24) {
                CODECS.add("hvc1");
                CODECS.add("hev1");
            }
        }
    }
}
