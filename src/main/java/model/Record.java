package model;

import logging.Logger2;

/**
 * A bookmark row: id, name, url and icon (the name of its image file).
 */
public class Record {
    public long id;
    public String name;
    public String url;
    public String icon;

    public Record(long id, String name, String url, String icon) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.icon = icon;
    }

    public Record copy() {
        return new Record(id, name, url, icon);
    }

    /**
     * Runs on the writer thread once the row is stored.
     */
    public void onInserted() {
        Logger2.log("Record", "bookmark stored: " + id);
    }
}
