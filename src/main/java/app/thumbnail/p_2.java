package app.thumbnail;

import java.util.HashMap;
import java.util.Map;

/**
 * The thumbnail cache shared by the file lists: file -> drawable, the placeholder included when a
 * file gave no thumbnail. Writers lock on the cache itself (ThumbnailLoadCallable).
 */
public class p_2 {
    public final Map<Object, Object> a = new HashMap<>();

    public Object a(Object key) {
        synchronized (this) {
            return a.get(key);
        }
    }
}
