package com.evdavex.stable.device3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.evdavex.stable.location.LocationClient;
import com.evdavex.stable.module2.EnginePage;
import com.uzmap.pkg.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private EnginePage engine;
    private ShadowLocationManager gps;

    /** A new process: the location singletons take this test's application. */
    @Before
    public void setUp() throws Exception {
        for (Class<?> type : new Class<?>[]{LocationService.class, LocationClient.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        engine = EnginePage.start();
        shadowOf(engine.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps = shadowOf((LocationManager) engine.activity.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void aSingleFixAndContinuousUpdates() throws Exception {
        engine.call("getLocation", "{\"accuracy\":1,\"timeout\":5000}");
        gps.simulateLocation(fix(48.85, 2.35));
        JSONArray answer = engine.answer();
        assertEquals(48.85, answer.getJSONObject(1).getDouble("latitude"), 1e-6);
        assertEquals(2.35, answer.getJSONObject(1).getDouble("longitude"), 1e-6);
        assertTrue(answer.getBoolean(3));

        engine.call("startLocation", "{\"timeout\":5000}");
        for (double latitude : new double[]{10, 11}) {
            gps.simulateLocation(fix(latitude, 20));
            answer = engine.answer();
            assertEquals(latitude, answer.getJSONObject(1).getDouble("latitude"), 1e-6);
            assertFalse(answer.getBoolean(3));
        }
        engine.call("stopLocation", "{}");
        String stopped = App.evaluated(engine.page());
        gps.simulateLocation(fix(12, 20));
        EnginePage.idle(100);
        assertEquals(stopped, App.evaluated(engine.page()));
    }

    @Test
    public void withoutAFixInTimeTheLastKnownOneOrTimeout() throws Exception {
        engine.call("getLocation", "{\"timeout\":1000}");
        EnginePage.idle(1500);
        JSONObject ret = engine.answer().getJSONObject(1);
        assertFalse(ret.getBoolean("status"));
        assertEquals("timeout", ret.getString("msg"));

        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1, 2));
        engine.call("getLocation", "{\"timeout\":1000}");
        EnginePage.idle(1500);
        ret = engine.answer().getJSONObject(1);
        assertTrue(ret.getBoolean("isLast"));
        assertEquals(1, ret.getDouble("latitude"), 1e-6);
    }
}
