package com.google.android.gms.internal.ads;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: it holds nothing here.
 */
public class TimerPool {
}
