package com.google.android.gms.ads.internal.util;

/**
 * Stand-in for an internal of the Google Mobile Ads SDK, which no served package holds: the platform services from API 28 on.
 */
public class Api28PlatformInfo implements platform.PlatformInfo {
}
