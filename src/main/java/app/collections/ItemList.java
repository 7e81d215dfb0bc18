/*
 * Holds sortable records under an integer kind; findByName scans in list order and returns the
 * first record with that exact name, or null.
 */
package app.collections;

import java.util.ArrayList;
import java.util.List;

import app.collections.records.SortableRecord;

public class ItemList {
    public final static int NONE = 0;

    public List<SortableRecord> items = new ArrayList<>();
    public int kind;

    public ItemList(int kind) {
        this.kind = kind;
    }

    public final SortableRecord findByName(String name) {
        for (SortableRecord item: items)
            if (item.name.equals(name))
                return item;

        return null;
    }

}
