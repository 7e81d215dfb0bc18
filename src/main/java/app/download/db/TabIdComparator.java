/*
 * Raw Comparator that orders BrowserTab objects by ascending id, returning the difference of the
 * two ids.
 */
package app.download.db;

import java.util.Comparator;

import model.BrowserTab;

public final class TabIdComparator implements Comparator {

    public static final TabIdComparator INSTANCE = new TabIdComparator();

    @Override
    public final int compare(Object p0, Object p1) {
        BrowserTab first = (BrowserTab) p0;
        BrowserTab second = (BrowserTab) p1;
        return first.id - second.id;
    }
}
