package com.evdavex.stable.device3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.module2.EnginePage;
import com.uzmap.pkg.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorHelperTest {
    private EnginePage engine;
    private ShadowSensorManager sensors;

    /** The page starts the sensor; the sensor reports the values; what the page is told. */
    private JSONObject read(int type, Sensor sensor, float... values) throws Exception {
        engine.call("startSensor", "{\"type\":" + type + "}");
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        JSONArray answer = engine.answer();
        assertFalse(answer.getBoolean(3));
        return answer.getJSONObject(1);
    }

    @Test
    public void sensorValuesReachThePage() throws Exception {
        engine = EnginePage.start();
        // the engine's services are those of the context it was started with
        sensors = shadowOf((SensorManager) WebviewManager.requireInstance().getAppContext().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        Sensor pressure = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        Sensor steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        for (Sensor sensor : new Sensor[]{accelerometer, proximity, pressure, steps}) {
            sensors.addSensor(sensor);
        }

        JSONObject acceleration = read(0, accelerometer, 1f, 2f, 9.5f);
        assertEquals(-9.5, acceleration.getDouble("z"), 1e-6);
        assertEquals(-1, acceleration.getDouble("x"), 1e-6);
        assertTrue(read(3, proximity, 0f).getBoolean("proximity"));
        // these sensors report one value
        assertEquals(1013.5, read(5, pressure, 1013.5f).getDouble("x"), 1e-6);
        assertEquals(420, read(6, steps, 420f).getDouble("x"), 1e-6);

        engine.call("stopSensor", "{\"type\":0}");
        String stopped = App.evaluated(engine.page());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{5f, 5f, 5f}).build(), accelerometer);
        assertEquals(stopped, App.evaluated(engine.page()));

        engine.call("startSensor", "{\"type\":1}");
        assertEquals("sensor not available", engine.answer().getJSONObject(2).getString("msg"));
    }
}
