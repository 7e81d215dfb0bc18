package app.collections.records;

/**
 * A history row; order is its orderNumber, higher is newer.
 */
public class SortableRecord {
    public String name;
    public String url;
    public int order;

    public SortableRecord(String name, String url, int order) {
        this.name = name;
        this.url = url;
        this.order = order;
    }

    public SortableRecord copy() {
        return new SortableRecord(name, url, order);
    }
}
