package app.packageinfo;

import android.content.Context;

/**
 * Stand-in for Google Play services, which no served package holds in this form: its cache of the instant-app answer.
 */
public final class InstantAppCache {
    public static Context cachedContext;
    public static Boolean cachedResult;
}
