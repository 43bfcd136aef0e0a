package com.evdavex.stable.device2;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeVibratorTest {

    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private void read(ShakeVibrator shaker, float x) throws InterruptedException {
        Thread.sleep(100);
        shaker.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{x, 0f, 9.8f}).build());
    }

    @Test
    public void onlyAFastChangeOfAccelerationIsAShake() throws Exception {
        ShakeVibrator shaker = ShakeVibrator.getInstance(RuntimeEnvironment.getApplication());
        final int[] shakes = {0};
        ShakeListener listener = () -> shakes[0]++;
        shaker.addListener(listener);
        read(shaker, 0f);
        shakes[0] = 0;
        read(shaker, 1f);
        assertEquals(0, shakes[0]);
        read(shaker, 300f);
        assertEquals(1, shakes[0]);
        shaker.removeListener(listener);
    }
}
