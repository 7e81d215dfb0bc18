package picker;

import util.Utils;
import utils.CommonUtils;

/**
 * Names as the picker shows them (without the pin-lock hidden prefix) and as they are written.
 */
public class FileNameFormatter {

    public String format(String name) {
        return CommonUtils.removeHiddenPrefix(name);
    }

    public String formatPath(String path) {
        return CommonUtils.unhidePath(path);
    }

    /**
     * The name a typed name gets on disk: prefixed inside the locked download folder. An existing
     * file keeps its name, so the picker can ask before replacing it.
     */
    public String getUniqueName(String dir, String name) {
        return Utils.isStaleFile(dir) ? CommonUtils.addHiddenPrefix(name) : name;
    }
}
