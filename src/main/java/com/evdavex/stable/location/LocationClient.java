package com.evdavex.stable.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evdavex.stable.device.SystemServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Single fixes from the platform LocationManager. A request that gets no fix in time answers with
 * the provider's last known fix, marked "isLast" in its extras, or fails with "timeout".
 */
public class LocationClient {
    private static LocationClient instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Request> requests = new ArrayList<>();

    private LocationClient(Context context) {
        this.context = context;
    }

    public static LocationClient getInstance(Context context) {
        if (instance == null) {
            instance = new LocationClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Throws SecurityException without the location permission.
     */
    public void locate(LocationOptions options, LocationTask task) {
        LocationManager manager = SystemServices.getLocationManager(context);
        String provider = pickProvider(manager, options.accuracy);
        if (provider == null) {
            task.onResult(false, null, "no location provider enabled.");
            return;
        }
        Request request = new Request(manager, provider, options, task);
        synchronized (requests) {
            requests.add(request);
        }
        manager.requestLocationUpdates(provider, 0, 0, request, Looper.getMainLooper());
        handler.postDelayed(request, options.timeoutMillis > 0 ? options.timeoutMillis : 60000);
    }

    /**
     * Ends every request in flight without an answer.
     */
    public void stop() {
        List<Request> list;
        synchronized (requests) {
            list = new ArrayList<>(requests);
            requests.clear();
        }
        for (Request request : list) {
            request.cancel();
        }
    }

    private static String pickProvider(LocationManager manager, Integer accuracy) {
        if (accuracy != null && accuracy == 2 && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        Criteria criteria = new Criteria();
        criteria.setAccuracy(accuracy != null && accuracy == 2 ? Criteria.ACCURACY_COARSE : Criteria.ACCURACY_FINE);
        return manager.getBestProvider(criteria, true);
    }

    private final class Request implements LocationListener, Runnable {
        private final LocationManager manager;
        private final String provider;
        private final LocationOptions options;
        private final LocationTask task;

        Request(LocationManager manager, String provider, LocationOptions options, LocationTask task) {
            this.manager = manager;
            this.provider = provider;
            this.options = options;
            this.task = task;
        }

        /**
         * Removes the request; false when it had already ended.
         */
        private boolean finish() {
            synchronized (requests) {
                if (!requests.remove(this)) {
                    return false;
                }
            }
            cancel();
            return true;
        }

        void cancel() {
            handler.removeCallbacks(this);
            manager.removeUpdates(this);
        }

        @Override
        public void onLocationChanged(Location location) {
            if (finish()) {
                deliver(location);
            }
        }

        /**
         * The timeout.
         */
        @Override
        public void run() {
            if (!finish()) {
                return;
            }
            Location last = null;
            try {
                last = manager.getLastKnownLocation(provider);
            } catch (SecurityException ignored) {
            }
            if (last == null) {
                task.onResult(false, null, "timeout");
                return;
            }
            Bundle extras = last.getExtras() != null ? last.getExtras() : new Bundle();
            extras.putBoolean("isLast", true);
            last.setExtras(extras);
            deliver(last);
        }

        private void deliver(Location location) {
            if (!options.withGeocode) {
                task.onResult(true, location, "success");
                return;
            }
            GeoCoder.reverseGeocode(context, location, new GeoCallback() {
                @Override
                public void onGeocoded(Location fix, String address) {
                    GeoCoder.annotate(fix, address);
                    task.onResult(true, fix, "success");
                }
            });
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
