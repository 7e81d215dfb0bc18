package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services, which no served package holds in this form: an OAuth scope.
 */
public class Scope {

    public Scope(int version, String uri) {
    }
}
