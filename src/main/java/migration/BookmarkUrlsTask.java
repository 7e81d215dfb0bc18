package migration;

import java.util.ArrayList;

import logging.Logger2;

/**
 * Runs beside the upgrade from a database older than version 4, with the URLs of the bookmarks
 * found there.
 */
public class BookmarkUrlsTask implements Runnable {
    public ArrayList<String> urls;

    public BookmarkUrlsTask(ArrayList<String> urls) {
        this.urls = urls;
    }

    @Override
    public void run() {
        for (String url : urls) {
            Logger2.log("BookmarkUrlsTask", "bookmark kept across the upgrade: " + url);
        }
    }
}
