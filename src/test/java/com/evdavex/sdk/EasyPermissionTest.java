package com.evdavex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.evdavex.stable.module2.EnginePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EasyPermissionTest {

    /** The system answers the request in flight (as the framework does: through the activity). */
    private static String[] answer(EnginePage engine, int... results) {
        ShadowActivity.IntentForResult asked;
        do {
            asked = shadowOf(engine.activity).getNextStartedActivityForResult();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.intent.getAction()));
        assertEquals(30103, asked.requestCode);
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(engine.activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }

    @Test
    public void aSecondRefusalGoesToTheSettingsScreen() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("requestPermission", "{\"list\":[\"location\"]}");
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(answer(engine, -1)));
        assertFalse(engine.answer().getJSONObject(1).getBoolean("granted"));

        engine.call("requestPermission", "{\"list\":[\"location\"]}");
        answer(engine, -1);
        ShadowActivity.IntentForResult settings = shadowOf(engine.activity).getNextStartedActivityForResult();
        assertEquals(30102, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // switched on in the settings screen: the result comes back through the host activity
        shadowOf(engine.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(engine.activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertTrue(engine.answer().getJSONObject(1).getBoolean("granted"));
        engine.call("hasPermission", "{\"list\":[\"location\"]}");
        JSONObject entry = engine.answer().getJSONObject(1).getJSONArray("list").getJSONObject(0);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, entry.getString("name"));
        assertTrue(entry.getBoolean("granted"));
    }

    @Test
    public void aPartlyGrantedRequestNamesTheRefusedOnes() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("requestPermission", "{\"list\":[\"location\",\"microphone\"]}");
        shadowOf(engine.activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answer(engine, 0, -1);
        JSONObject ret = engine.answer().getJSONObject(1);
        assertFalse(ret.getBoolean("granted"));
        assertEquals("[\"" + Manifest.permission.RECORD_AUDIO + "\"]", ret.getJSONArray("denied").toString());
    }

    /** A second request while one is in flight is cancelled by the system: no permissions, not granted. */
    @Test
    public void aCancelledRequestIsNotGranted() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("requestPermission", "{\"list\":[\"camera\"]}");
        engine.call("requestPermission", "{\"list\":[\"microphone\"]}");
        assertFalse(engine.answer().getJSONObject(1).getBoolean("granted"));
    }
}
