/*
 * Wraps a file as a Download. Below Android R it is always a FileEntry. From R onward it is an
 * AttributedFileEntry, falling back to a FileEntry if that constructor throws IOException.
 */
package io.archive;

import android.os.Build;

import app.file.AttributedFileEntry;
import app.file.FileEntry;

import java.io.File;
import java.io.IOException;

public class ArchiveOpener {
    public static Download openArchive(File file) {
        Download download;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            download = new FileEntry(file);
        } else {
            try {
                download = new AttributedFileEntry(file);
            } catch (IOException e) {
                download = new FileEntry(file);
            }
        }
        return download;
    }
}
