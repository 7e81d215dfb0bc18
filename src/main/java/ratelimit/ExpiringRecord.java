package ratelimit;

import java.util.Arrays;

import base.Objects2;

/**
 * Equality and hash use only key, so records with the same key are interchangeable in sets and
 * maps.
 */
public class ExpiringRecord {
    public long key = -1;
    public String name;
    public String path;
    public String uri;

    public long lastShown;
    public long expiryPeriod;

    public ExpiringRecord(long key, String name, String path, String uri) {
        this.key = key;
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.lastShown = 0;
        // Times are in epoch seconds, so 345600 is 4 days (4 × 86400). With lastShown 0, the
        // record counts as expired at once.
        this.expiryPeriod = 345600;
    }

    public ExpiringRecord(long key, String name, String path, String uri, long lastShown, long expiryPeriod) {
        this.key = key;
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.lastShown = lastShown;
        this.expiryPeriod = expiryPeriod;
    }

    public boolean isExpired() {
        // Expiry is inclusive: at exactly lastShown + expiryPeriod seconds the record is already
        // expired.
        return lastShown + expiryPeriod <= currentTimeSeconds();
    }

    public long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || ExpiringRecord.class != o.getClass()) return false;

        ExpiringRecord that = (ExpiringRecord) o;

        return Objects2.equal(key, that.key);
    }

    @Override
    public int hashCode() {
        // Hashes the key alone, to match equals.
        return Arrays.hashCode(new Object[] { key });
    }
}
