package com.google.android.gms.internal.ads;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: the debug-log state: a lock and whether debug logging is on.
 */
public class DebugLogState {
    public static final Object lock = new Object();
    public static boolean enabled = false;
}
