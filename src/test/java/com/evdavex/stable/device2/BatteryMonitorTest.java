package com.evdavex.stable.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest {

    @Test
    public void batteryBroadcastsReachListenersAsEvents() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Object[]> seen = new ArrayList<>();
        BatteryListener listener = new BatteryListener() {
            @Override
            public void onBatteryChanged(boolean low, BatteryEvent event) {
                seen.add(new Object[]{low, event.level, event.plugged});
            }
        };
        BatteryMonitor.getInstance(context).addListener(listener);
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 42).putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING));
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW).putExtra("level", 5));
        ShadowLooper.idleMainLooper();
        BatteryMonitor.getInstance(context).removeListener(listener);

        assertEquals(2, seen.size());
        assertEquals(false, seen.get(0)[0]);
        assertEquals(42, seen.get(0)[1]);
        assertEquals(true, seen.get(0)[2]);
        assertEquals(true, seen.get(1)[0]);
        assertFalse((Boolean) seen.get(1)[2]);
        assertTrue(!BatteryMonitor.getInstance(context).isRegistered());
    }
}
