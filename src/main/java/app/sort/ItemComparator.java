package app.sort;

import app.download.model.RequestEntry;

import java.util.Comparator;

/**
 * Orders RequestEntry items by downloaded bytes, larger values first.
 */
public class ItemComparator implements Comparator {

    public int compare(Object item1, Object item2) {
        RequestEntry entry1 = (RequestEntry) item1;
        RequestEntry entry2 = (RequestEntry) item2;
        // Positive when item2 has more downloaded, which puts it first.
        return Long.compare(entry2.downloaded, entry1.downloaded);
    }
}
