package app.collections;

import java.util.Comparator;

import app.collections.records.SortableRecord;

public final class ByIndexComparator implements Comparator {
    public static final ByIndexComparator INSTANCE = new ByIndexComparator();

    @Override
    public final int compare(Object o1, Object o2) {
        SortableRecord m = (SortableRecord)o1;
        SortableRecord n = (SortableRecord)o2;
        // Orders by ascending order. Elements that are not SortableRecord throw
        // ClassCastException.
        return m.order - n.order;
    }
}
