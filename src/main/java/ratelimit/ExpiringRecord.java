package ratelimit;

import java.util.Arrays;

import base.Objects2;

/**
 * Equality and hash use only id, so records with the same id are interchangeable in sets and
 * maps.
 */
public class ExpiringRecord {
    public long id = -1;
    public String name;
    public String attribution;
    public String url;

    public long lastUpdateTime;
    public long expiryPeriod;

    public ExpiringRecord(long id, String name, String attribution, String url) {
        this.id = id;
        this.name = name;
        this.attribution = attribution;
        this.url = url;
        this.lastUpdateTime = 0;
        // Times are in epoch seconds, so 345600 is 4 days (4 × 86400). With lastUpdateTime 0, the
        // record counts as expired at once.
        this.expiryPeriod = 345600;
    }

    public ExpiringRecord(long id, String name, String attribution, String url, long lastUpdateTime, long expiryPeriod) {
        this.id = id;
        this.name = name;
        this.attribution = attribution;
        this.url = url;
        this.lastUpdateTime = lastUpdateTime;
        this.expiryPeriod = expiryPeriod;
    }

    public boolean isExpired() {
        // Expiry is inclusive: at exactly lastUpdateTime + expiryPeriod seconds the record is already
        // expired.
        return lastUpdateTime + expiryPeriod <= currentTimeSeconds();
    }

    public long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || ExpiringRecord.class != o.getClass()) return false;

        ExpiringRecord that = (ExpiringRecord) o;

        return Objects2.equal(id, that.id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, to match equals.
        return Arrays.hashCode(new Object[] { id });
    }
}
