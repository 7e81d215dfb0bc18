package com.google.android.gms.internal.ads;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: the debug-log state: a lock and whether debug logging is on.
 */
public class k7_2 {
    public static final Object b = new Object();
    public static boolean c = false;
}
