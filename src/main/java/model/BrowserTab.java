/*
 * Plain holder for one tab's row values and its screenshot bitmap. The constructor takes its
 * arguments in the same order as the fields are declared.
 */
package model;

import android.graphics.Bitmap;

/**
 * A tabs row and its screenshot; format is the screenshot's orientation (1 portrait, 2 landscape).
 */
public class BrowserTab {
    public int id;
    public String title;
    public String url;
    public boolean selected;
    public boolean incognito;
    public Bitmap screenshot;
    public int format;

    public BrowserTab(int id, String title, String url, boolean selected, boolean incognito, Bitmap screenshot, int format) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.selected = selected;
        this.incognito = incognito;
        this.screenshot = screenshot;
        this.format = format;
    }

    /**
     * False when the tab was built with a null bitmap or its screenshot field was later set to
     * null.
     */
    public boolean hasScreenshot() {
        return screenshot != null;
    }
}
