/*
 * Sorts a file list in place. The comparator is picked from the sort order read from SortPrefs on
 * each call.
 */
package sorting;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.media.decoding.SubtitleOrderComparator;
import dialogs.SortPrefs;
import io.archive.Download;

/**
 * Sorts a file list in the order the user chose in the sort dialog.
 */
public class FileSorter {

    @SuppressWarnings("unchecked")
    public static void sort(List<Download> items) {
        Comparator<Download> comparator;
        // DEFAULT, and any order without its own case, falls to the directories-first name order.
        switch (SortPrefs.getSortOrder()) {
            case NAME_ASC:
                // Name orders ignore case, so "b" and "B" compare equal, and the stable
                // Collections.sort keeps their earlier order.
                comparator = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
                break;
            case NAME_DESC:
                comparator = (a, b) -> b.getName().compareToIgnoreCase(a.getName());
                break;
            case DATE_ASC:
                // Long.compare avoids the overflow that subtracting two timestamps or sizes could
                // give.
                comparator = (a, b) -> Long.compare(a.lastModified(), b.lastModified());
                break;
            case DATE_DESC:
                comparator = (a, b) -> Long.compare(b.lastModified(), a.lastModified());
                break;
            case SIZE_ASC:
                comparator = (a, b) -> Long.compare(a.length(), b.length());
                break;
            case SIZE_DESC:
                comparator = (a, b) -> Long.compare(b.length(), a.length());
                break;
            default:
                comparator = SubtitleOrderComparator.byNameDirectoriesFirst;
        }
        Collections.sort(items, comparator);
    }
}
