package com.evdavex.stable.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Street addresses for fixes, looked up off the main thread through the platform Geocoder.
 */
public final class GeoCoder {

    /**
     * The callback runs on the main thread, with a null address when the lookup found nothing or
     * failed.
     */
    public static void reverseGeocode(final Context context, final Location location, final GeoCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("Evdavex-Geocode") {
            @Override
            public void run() {
                final String address = lookup(context, location);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onGeocoded(location, address);
                    }
                });
            }
        }.start();
    }

    private static String lookup(Context context, Location location) {
        try {
            List<Address> list = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address address = list.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                text.append(address.getAddressLine(i));
            }
            return text.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Puts the address into the fix's extras under "address"; a null address leaves them as they
     * are.
     */
    public static void annotate(Location location, String address) {
        if (address == null) {
            return;
        }
        Bundle extras = location.getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString("address", address);
        location.setExtras(extras);
    }
}
