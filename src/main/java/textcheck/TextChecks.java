package textcheck;

import io.files.PathUtils;

public class TextChecks {

    /** True when index is inside text and a path separator stands there. */
    public static boolean isBoundaryAt(String text, int index) {
        return index >= 0 && text.startsWith(PathUtils.separator, index);
    }
}
