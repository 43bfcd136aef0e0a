/*
 * Serves location requests through the Android LocationManager and a shared LocationClient, and
 * reports each outcome to a LocationCallback as one JSON result. startLocationUpdates picks a
 * provider and registers one LocationUpdateListener per callback. It also posts that listener on
 * this Handler as a timeout. A fix cancels the timeout, may stop updates, and may pass through
 * reverse geocoding before notifyResult builds the JSON. requestLocation instead hands a one-off
 * request to the LocationClient and lists the callback in singleCallbacks until the answer
 * arrives. Every failed result runs stopUpdates for its callback.
 */
package com.evdavex.stable.device3;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evdavex.stable.device.SystemServices;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.location.GeoCallback;
import com.evdavex.stable.location.GeoCoder;
import com.evdavex.stable.location.LocationClient;
import com.evdavex.stable.location.LocationOptions;
import com.evdavex.stable.location.LocationTask;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationService extends Handler{
    /**
     * Built by getInstance. If it is first created with a null context it stays inert, because
     * each public request checks appContext first.
     */
    private static LocationService sharedInstance;
    /**
     * One entry per callback: findTask returns the first listener whose callback matches by
     * identity.
     */
    private List<LocationUpdateListener> pendingTasks = new ArrayList<LocationUpdateListener>();
    /**
     * Callbacks whose LocationClient request is still waiting for an answer. The same callback is
     * added again if requestLocation is called twice before an answer.
     */
    private final List<LocationCallback> singleCallbacks = new ArrayList<LocationCallback>();
    private LocationManager locationManager;
    private LocationClient locationClient;
    private Context appContext;

    private LocationService(Context xContext) {
        this.appContext = xContext;
    }

    public static class LocationRequest extends LocationOptions{

        public LocationRequest(Integer accuracy, float minDistance, long timeoutMillis, boolean singleUpdate, boolean withGeocode) {
            super(accuracy, minDistance, timeoutMillis, singleUpdate, withGeocode);
        }
    }

    /**
     * Receives LocationManager updates for one callback. It is also the timeout Runnable posted on
     * the enclosing Handler, so stopUpdates unregisters and unposts the same object.
     */
    final class LocationUpdateListener implements LocationListener, Runnable{

        public LocationUpdateListener(LocationCallback cb, final LocationRequest request) {
            this.request = request;
            this.callback = cb;
        }

        @Override
        public void onLocationChanged(List<Location> list) {
            // Only the first location of a list is reported. A null or empty list becomes a failed
            // result with the message "location list empty.".
            Location firstLocation = null;
            if (list != null && list.size() > 0) {
                firstLocation = (Location) list.get(0);
            }
            onLocationChanged(firstLocation);
        }

        @Override
        public void onFlushComplete(int i) {
        }

        @Override
        public void onProviderDisabled(String str) {
        }

        @Override
        public void onProviderEnabled(String str) {
        }

        @Override
        public void onStatusChanged(String str, int i, Bundle bundle) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Removing the timeout first means a fix that arrives near the deadline is not
            // followed by a timeout failure for the same request.
            cancelTimeout();
            // Single-update requests unregister before reporting, so later fixes do not reach the
            // callback.
            if (request.singleUpdate) {
                stopUpdates(callback);
            }
            // Only a non-null location is geocoded. A null one is reported as a failure, which in
            // turn stops updates for this callback.
            if (request.withGeocode && location != null) {
                reverseGeocode(location);
            } else {
                boolean z = location != null;
                LocationService.this.notifyResult(z, location, callback, z ? "success" : "location list empty.");
            }
        }

        private void reverseGeocode(Location location) {
            GeoCallback geoCallback = new GeoCallback() {
                @Override
                public void onGeocoded(Location location, String address) {
                    GeoCoder.annotate(location, address);
                    // Once geocoding calls back, the result is always reported as success, after
                    // GeoCoder.annotate has been given the address.
                    LocationUpdateListener.this.getOuter().notifyResult(true, location, callback, "success");
                }
            };
            GeoCoder.reverseGeocode(LocationService.this.appContext, location, geoCallback);
        }

        @Override
        public void run() {
            onTimeout();
        }

        private final LocationRequest request;
        private final LocationCallback callback;


        public boolean matchesCallback(LocationCallback xCallback) {
            return this.callback == xCallback;
        }

        public void fail(String msg) {
            notifyResult(false, null, this.callback, msg);
        }

        public void onTimeout() {
            notifyResult(false, null, this.callback, "timeout");
        }


        public void cancelTimeout() {
            removeCallbacks(this);
        }

        final LocationService getOuter() {
            return LocationService.this;
        }

    }

    public interface LocationCallback {
        void onResult(JsonWrapper result);
    }

    /**
     * A failed permission check is reported to the callback and nothing is registered.
     */
    public void startLocationUpdates(LocationRequest request, LocationCallback callback) {
        if (this.appContext != null && checkPermission(callback)) {
            // Dropping any earlier listener for the same callback makes a repeated call replace it
            // rather than add a second one. As a result, the findTask check below normally finds
            // nothing.
            stopUpdates(callback);
            if (findTask(callback) == null) {
                LocationUpdateListener locationListener = new LocationUpdateListener(callback, request);
                try {
                    // Accuracy is mapped to 1 or 2 before the Criteria is built. A null accuracy
                    // fails on unboxing and is reported as a failed result by the catch block.
                    request.accuracy = normalizeAccuracy(request.accuracy);
                    requestLocationUpdates(request, locationListener);
                    addTask(locationListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyResult(false, null, callback, "" + e);
                }
            }
        }
    }
    public void stopUpdates(LocationCallback cb){
        if ((this.appContext != null)&&(cb != null)) {
            LocationUpdateListener ret = findTask(cb);
            if (ret != null) {
                removeTask(ret);
                getLocationManager().removeUpdates(ret);
                removeCallbacks(ret);
            }
            // Stops the shared client only when this callback has a single request pending.
            boolean single;
            synchronized (this.singleCallbacks) {
                single = this.singleCallbacks.remove(cb);
            }
            if (single && this.locationClient != null)
                this.locationClient.stop();
        }
    }

    /**
     * Keeps the application context rather than the given one. Once the instance exists, the
     * argument is ignored.
     */
    public static LocationService getInstance(Context ctx) {
        if (sharedInstance == null) {
            sharedInstance = new LocationService(ctx != null ? ctx.getApplicationContext() : null);
        }
        return sharedInstance;
    }

    /**
     * Asks for the best enabled provider without altitude, bearing, speed or cost. If none is
     * found, or accuracy is 2, the network provider is used. For example, accuracy 0 becomes 1 and
     * keeps the best provider, while 5 becomes 2 and forces network. A disabled provider is
     * reported as a failure. Otherwise updates come with no minimum time, and the timeout fires
     * after timeoutMillis, or after 60000 ms when that is zero or negative.
     */
    private void requestLocationUpdates(LocationRequest request, LocationUpdateListener locationListener) throws Exception{
        String provider;

        Criteria criteria = new Criteria();
        criteria.setAccuracy(request.accuracy);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setSpeedRequired(false);
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        provider = this.getLocationManager().getBestProvider(criteria, true);
        if (StringUtils.isEmpty(provider) || 2 == request.accuracy) {
            provider = "network";
        }
        if (!getLocationManager().isProviderEnabled(provider)) {
            locationListener.fail("provider " + provider + " disabled.");
        } else {
            getLocationManager().requestLocationUpdates(provider, 0, request.minDistance, locationListener);
            postDelayed(locationListener, request.timeoutMillis > 0 ? request.timeoutMillis : 60000);
        }
    }

    private LocationUpdateListener findTask(LocationCallback xCallback) {
        synchronized (this.pendingTasks) {
            for (LocationUpdateListener task : this.pendingTasks) {
                if (task.matchesCallback(xCallback)) {
                    return task;
                }
            }
            return null;
        }
    }

    private boolean addTask(LocationUpdateListener task) {
        boolean isSuccess = false;
        synchronized (this.pendingTasks) {
            if (!this.pendingTasks.contains(task)) {
                this.pendingTasks.add(task);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    private void removeTask(LocationUpdateListener task) {
        synchronized (this.pendingTasks) {
            this.pendingTasks.remove(task);
        }
    }

    private LocationManager getLocationManager() {
        if (this.locationManager == null) {
            this.locationManager = SystemServices.getLocationManager(this.appContext);
        }
        return this.locationManager;
    }

    private LocationClient getLocationClient() {
        if (this.locationClient == null) {
            this.locationClient = LocationClient.getInstance(this.appContext);
        }
        return this.locationClient;
    }

    /**
     * status, latitude, longitude, timestamp and msg are always present. provider is added when
     * known, and address and isLast are copied from the location's extras when those keys exist.
     * Without a location, latitude and longitude are 0.0 and timestamp is the current time. A null
     * callback receives nothing. After the callback runs, a failure also stops updates for that
     * callback and logs msg at error level.
     */
    private void notifyResult(boolean success, Location location, LocationCallback cb, String msg) {
        if (cb != null) {
            double latitude = 0.0D;
            double longitude = 0.0D;
            if (location != null) {
                latitude = location.getLatitude();
            }
            if (location != null) {
                longitude = location.getLongitude();
            }

            String provider = null;
            if (location != null) {
                provider = location.getProvider();
            }
            long timestamp = System.currentTimeMillis();
            if (location != null) {
                timestamp = location.getTime();
            }
            JsonWrapper jsonWrapper = new JsonWrapper();
            jsonWrapper.putBoolean("status", success);
            jsonWrapper.putDouble("latitude", latitude);
            jsonWrapper.putDouble("longitude", longitude);
            jsonWrapper.putLong("timestamp", timestamp);
            if (msg == null) {
                msg = "";
            }
            jsonWrapper.put("msg", msg);
            if (provider != null) {
                jsonWrapper.put("provider", provider);
            }
            Bundle ext = location != null ? location.getExtras() : null;
            if (ext != null) {
                if (ext.containsKey("address")) {
                    jsonWrapper.put("address", ext.getString("address"));
                }
                if (ext.containsKey("isLast")) {
                    jsonWrapper.putBoolean("isLast", ext.getBoolean("isLast"));
                }
            }
            cb.onResult(jsonWrapper);
            if (!success) {
                stopUpdates(cb);
                Logger.logAtLevel(Log.ERROR, "LocationService location exception: " + msg);
            }
        }

    }

    /**
     * A missing fine location permission is reported as a failed result, which also runs
     * stopUpdates for the callback.
     */
    private boolean checkPermission(LocationCallback cb) {
        boolean res = true;
        if (!PermissionManager.hasFineLocationPermission(this.appContext)) {
            notifyResult(false, null, cb, "require location permission.");
            res = false;
        }
        return res;
    }
    /**
     * A one-off request served by the shared LocationClient. Accuracy, when present, is normalized
     * the same way as in startLocationUpdates.
     */
    public void requestLocation(LocationRequest request, LocationCallback callback) {
        if (this.appContext != null && checkPermission(callback)) {
            if (request.accuracy != null) {
                request.accuracy = normalizeAccuracy(request.accuracy.intValue());
            }

            try {
                SingleLocationRequest singleLocationRequest = new SingleLocationRequest(this.appContext, request, callback);
                synchronized (this.singleCallbacks) {
                    // The callback is listed before locate runs, so a stopUpdates during the
                    // request stops the client. If locate throws, the failure's stopUpdates
                    // removes the entry again.
                    this.singleCallbacks.add(callback);
                }
                getLocationClient().locate(request, singleLocationRequest);
            } catch (Exception e) {
                e.printStackTrace();
                notifyResult(false, null, callback, "" + e);
            }
        }
    }
    private int normalizeAccuracy(int accuracy) {
        // 0 and 1 become 1, and every other value becomes 2; for example, 3 becomes 2.
        return (accuracy == 0 || accuracy == 1) ? 1 : 2;
    }

    final class SingleLocationRequest extends LocationTask {
        private LocationCallback callback;

        @Override
        public void onResult(boolean isSuccess, Location location, String msg) {
            // Removing the callback before notifying means the stopUpdates run by a failed result
            // finds nothing to remove, so the shared client keeps running.
            synchronized (LocationService.this.singleCallbacks) {
                LocationService.this.singleCallbacks.remove(this.callback);
            }
            LocationService.this.notifyResult(isSuccess, location, this.callback, msg);
        }

        public SingleLocationRequest(Context context, LocationRequest task, LocationCallback callback) {
            super(context, task);
            this.callback = callback;
        }
    }
}
