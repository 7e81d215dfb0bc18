/*
 * Reads and writes whole byte arrays in app-private files, each named by a caller's name plus a
 * fixed suffix. Reads pass maxBytes as the limit to StreamUtils.readBytes and return an empty
 * array on any failure. Writes replace the file and report success as a boolean.
 */
package app.storage.file;

import android.content.Context;

import io.StreamUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;

public abstract class FileStorage {
    public Context context;
    public String fileSuffix;
    public String logTag;
    public int maxBytes;

    public FileStorage(Context context, String fileSuffix, int maxBytes, String logTag) {
        this.context = context;
        this.fileSuffix = fileSuffix;
        this.maxBytes = maxBytes;
        this.logTag = logTag;
    }

    public boolean hasFile(String name) {
        String[] saveStatesArray = this.context.fileList();

        // Full file names are compared, so with the suffix ".dat" the name "cache" matches only
        // "cache.dat".
        return
                saveStatesArray != null &&
                        saveStatesArray.length > 0 &&
                        Arrays.asList(saveStatesArray).contains(fileName(name));
    }

    public String fileName(String name) {
        return name + this.fileSuffix;
    }

    public byte[] readBytes(String name) {
        try (FileInputStream fileInputStream = this.context.openFileInput(fileName(name))) {
            // A missing file and any other read error both give an empty array, so callers cannot
            // tell a missing file from an empty one.
            return StreamUtils.readBytes(fileInputStream, this.maxBytes);
        } catch (FileNotFoundException unused) {
            return new byte[0];
        } catch (Exception unused2) {

            return new byte[0];
        }
    }

    /**
     * False when the file could not be written.
     */
    public boolean writeBytes(String name, byte[] bArr) {
        // MODE_PRIVATE replaces an existing file rather than appending to it.
        try (FileOutputStream fileOutputStream = this.context.openFileOutput(fileName(name), Context.MODE_PRIVATE)) {
            fileOutputStream.write(bArr);
            // Flushed before the try-with-resources closes the stream.
            fileOutputStream.flush();
            return true;
        } catch (Exception unused) {
            // Errors thrown while the stream is closed are caught here as well and also give
            // false.
            return false;
        }
    }
}
