package com.evdavex.stable.location;

/**
 * What a location request asks for: accuracy (1 fine, 2 coarse; null lets the provider choose),
 * the distance in meters between updates, the time to wait for a fix (0 or less means 60 s), a
 * single fix or continuous updates, and whether the fix gets its street address.
 */
public class LocationOptions {
    public Integer accuracy;
    public float minDistance;
    public long timeoutMillis;
    public boolean singleUpdate;
    public boolean withGeocode;

    public LocationOptions(Integer accuracy, float minDistance, long timeoutMillis, boolean singleUpdate, boolean withGeocode) {
        this.accuracy = accuracy;
        this.minDistance = minDistance;
        this.timeoutMillis = timeoutMillis;
        this.singleUpdate = singleUpdate;
        this.withGeocode = withGeocode;
    }
}
