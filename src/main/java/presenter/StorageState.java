package presenter;

import android.os.Environment;

public class StorageState {

    /** True while shared storage is not mounted for reading and writing. */
    public static boolean isUnavailable() {
        return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isNotMounted() {
        return isUnavailable();
    }
}
