package app.thumbnail;

import java.util.HashMap;
import java.util.Map;

/**
 * The thumbnail cache shared by the file lists: file -> drawable, the placeholder included when a
 * file gave no thumbnail. Writers lock on the cache itself (ThumbnailLoadCallable).
 */
public class ThumbnailCache {
    public final Map<Object, Object> entries = new HashMap<>();

    public Object get(Object key) {
        synchronized (this) {
            return entries.get(key);
        }
    }
}
