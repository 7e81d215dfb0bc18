package model;

import android.graphics.Bitmap;

/**
 * A tile on the browser's start page.
 */
public class Shortcut {
    public String title;
    public Bitmap icon;
    public String url;

    public Shortcut(String title, Bitmap icon, String url) {
        this.title = title;
        this.icon = icon;
        this.url = url;
    }
}
