package app.sort;

import app.download.model.RequestEntry;

import java.util.Comparator;

/**
 * Orders RequestEntry items by startedAt, larger values first.
 */
public class ItemComparator implements Comparator {

    // Newest first
    public int compare(Object item1, Object item2) {
        RequestEntry item_1 = (RequestEntry) item1;
        RequestEntry item_2 = (RequestEntry) item2;
        // Positive when item2 started later, which puts it first.
        return Long.compare(item_2.startedAt, item_1.startedAt);
    }
}
