/*
 * Detects phone shakes from the accelerometer, vibrates when one occurs, and also offers one-off
 * vibrations. Adding the first listener registers this object for accelerometer samples, and
 * removing the last one unregisters it, with the active flag recording which state it is in.
 * onSensorChanged compares each accepted sample with the previous one, and a fast enough change
 * calls onShake, which plays a vibration pattern and notifies the listeners. The vibrator service
 * is fetched lazily by cancelVibration, which every vibration path calls before vibrating.
 */
package com.evdavex.stable.device2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;

import com.evdavex.stable.device.SystemServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机摇动震动
 */
public class ShakeVibrator implements SensorEventListener {

    private static ShakeVibrator instance;
    private SensorManager sensorManager;
    private Context appContext;
    private boolean active;

    private List<ShakeListener> listeners = new ArrayList<>();

    private Vibrator vibrator;

    private ShakeVibrator(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 好等时间和位置改变
     * 先判断时间，再计算速度和是否达到指定大小
     */
    private class Threshhold {
        /**
         * Minimum scaled speed of change that counts as a shake; see the worked example in
         * onSensorChanged.
         */
        public static final int DEFAULT_THRESHOLD = 3000;
        /**
         * Minimum milliseconds between two accepted samples, and samples that arrive sooner are
         * dropped.
         */
        public static final int SPACE_TIME = 70;
    }

    /**
     * Starts at 0, so the first sample's interval is the whole epoch time and its speed comes out
     * near zero. That sample only seeds the last values.
     */
    private long lastTime;

    public final static ShakeVibrator getInstance(Context context) {
        if (instance == null) {
            instance = new ShakeVibrator(context);
        }
        return instance;
    }

    private void onShake() {
        if (listeners.isEmpty()) return;
        // Besides stopping any current vibration, this is where the vibrator is first looked up,
        // so it must run before the null check.
        cancelVibration();
        if (vibrator != null) {
            //震动 先等待，再震动，再等待...
            vibrator.vibrate(new long[]{100, 300, 100, 300}, -1);
        }
        synchronized (listeners) {
            for(ShakeListener l : listeners){
                l.onShake();
            }
        }
    }

    private void startSensing() {
        if (sensorManager == null) {
            try{
                sensorManager = SystemServices.getSensorManager(appContext);
            }catch (Exception e) {
            }
        }
        Sensor sensor = null;
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (sensor != null) {
            // Game delay asks for samples about every 20 ms, and the 70 ms filter in
            // onSensorChanged drops most of them.
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
        setActive(true);
    }

    private void stopSensing() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        setActive(false);
    }

    public boolean isActive() {
        return active;
    }

    private float lastX, lastY, lastZ;

    /**
     * 手机移动距离 加速度
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastTime;
        // Dropped samples do not update the last values, so each delta spans at least 70 ms.
        if (timeInterval < Threshhold.SPACE_TIME) return;//大于等待时间
        lastTime = currentTime;

        // 传感器信息改变时执行该方法
        float[] values = event.values;
        float x = values[0]; // x轴方向的重力加速度，向右为正
        float y = values[1]; // y轴方向的重力加速度，向前为正
        float z = values[2]; // z轴方向的重力加速度，向上为正
        // 计算三轴数值变化的绝对值
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        // 将现在的坐标变成last预备下次计算
        lastX = x;
        lastY = y;
        lastZ = z;

        /**计算速度与触发阀值比较 */
        double deltaD = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        // Example: a change of 25 over 80 ms gives 25 / 80 * 10000 = 3125, which reaches 3000 and
        // counts as a shake. Over 70 ms the change must reach 21.
        double v = deltaD / (double) timeInterval * 10000;
        if (v >= Threshhold.DEFAULT_THRESHOLD) {
            onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public final void removeListener(ShakeListener l) {
        synchronized (listeners) {
            listeners.remove(l);
            if (listeners.isEmpty()) {
                stopSensing();
            }
        }
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    public final void addListener(ShakeListener l) {
        if (l == null) return;
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
            if (!isActive()) {
                startSensing();
            }
        }
    }

    public void vibratePreset(String preset) {
        int amplitude = presetToAmplitude(preset);
        // The preset gives the amplitude of a 15 ms tick; an unknown preset gives -1,
        // so the default-strength path is used.
        vibrateTick(amplitude);
    }

    /**
     * A fixed 15 ms pulse, and an amplitude of 0 or below falls back to default strength.
     */
    public void vibrateTick(int amplitude) {
        vibrate(15, amplitude);
    }

    /**
     * 400 ms at default strength.
     */
    public void vibrate() {
        vibrate(400, -1);
    }

    public void vibrate(long duration, int amplitude) {
        if (duration > 0) {
            cancelVibration();
            if (vibrator != null) {
                // Amplitude control needs API 26, so older devices or a non-positive amplitude use
                // the plain duration call. createOneShot accepts amplitudes only up to 255, and
                // the presets stay within that.
                if (amplitude > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VibrationCompat.vibrateOneShot(vibrator, duration, amplitude);
                } else {
                    vibrator.vibrate(duration);
                }
            }
        }
    }

    private void cancelVibration() {
        if (vibrator == null) {
            try{
                vibrator = SystemServices.getVibrator(appContext);
                // On a device without vibrator hardware it returns before cancel is called.
                if (!vibrator.hasVibrator()) return;
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any failure to cancel is ignored, so the caller carries on to vibrate.
        try{
            vibrator.cancel();
        }catch (Exception e) {
        }
    }

    private int presetToAmplitude(String preset) {
        // Null is handled first because a switch on a null string throws.
        if (preset == null) return -1;
        switch (preset) {
            case "light":
                return 75;
            case "medium":
                return 155;
            case "heavy":
                return 200;
        }
        return -1;
    }
}
