package app.core;

import android.content.Context;

import java.util.TreeMap;

import rules.ResourceFilter;
import rules.SearchPattern;

/**
 * The two constructors put different types into the same fields. appContext holds either an
 * application Context or a SearchPattern. cache holds either a TreeMap or a ResourceFilter.
 */
public class ContextStore {

    public Object appContext;

    public String tag;

    public Object cache;

    public String subtitle;

    public String category;

    public ContextStore(Context context, String tag) {
        // Keeps the application context rather than the one passed in, so a shorter-lived context
        // is not retained.
        appContext = context.getApplicationContext();
        this.tag = tag;
        cache = new TreeMap<Object, Object>();
    }

    public ContextStore(String searchQuery, ResourceFilter resourceFilter, String subtitle, String category) {
        tag = searchQuery;
        appContext = new SearchPattern(searchQuery);
        cache = resourceFilter;
        this.subtitle = subtitle;
        this.category = category;
    }
}
