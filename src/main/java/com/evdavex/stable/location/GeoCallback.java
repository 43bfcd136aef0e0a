package com.evdavex.stable.location;

import android.location.Location;

/**
 * Receives a fix with its street address, or with a null address when none was found.
 */
public interface GeoCallback {

    void onGeocoded(Location location, String address);
}
