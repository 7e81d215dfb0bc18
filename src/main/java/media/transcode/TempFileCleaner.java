package media.transcode;


import java.io.File;

public class TempFileCleaner {

    /**
     * TAG uses MediaTranscoder's name, not this class's.
     */
    public static final String TAG = MediaTranscoder.class.getSimpleName();

    public static void deleteTempFiles(){
        File cacheDir;
        try {
            // The probe file only locates the temp directory; it matches the filter and is deleted as well
            File file = File.createTempFile("MediaDataBox", "dummy");
            cacheDir = file.getParentFile();
            File[] files;
            if (cacheDir != null) {
                files = cacheDir.listFiles(TempBoxFileFilter.INSTANCE);
            } else {
                files = null;
            }
            // listFiles gives null when the directory can't be listed, and then nothing is
            // deleted.
            if (files == null) {
                return;
            }
            for (File f : files) {
                // The delete result is not checked.
                f.delete();
            }
        } catch (Exception t){
            t.getMessage();
        }
    }
}
