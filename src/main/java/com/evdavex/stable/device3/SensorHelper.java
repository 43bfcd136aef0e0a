/*
 * Turns Android hardware sensor readings into JSON messages for a JS callback. start fetches the
 * system SensorManager on first use, registers the listener for one sensor mode (0 to 6) and ties
 * it to the callback it is given. Each listener's onSensorChanged builds a JsonWrapper with x, y,
 * z, proximity and status and sends it through callback.success. stop unregisters one mode and
 * interrupts its callback, while release unregisters every mode and drops the manager. The
 * listener fields are the shared state: a non-null field means that mode is running, and start,
 * stop and release all read and reset them.
 */
package com.evdavex.stable.device3;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evdavex.stable.device.SystemServices;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.module.JsCallback;
import com.evdavex.stable.util.JsonWrapper;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class SensorHelper {
	/**
	 * Fetched lazily by the first start and set back to null by release, after which the next
	 * start fetches it again.
	 */
	private SensorManager sensorManager; // 传感器管理对象
	/**
	 * start creates a listener only when its field is null, so a running mode is never registered
	 * twice; stop and release put the field back to null so the mode can be started again.
	 */
	private AccelerometerListener accelListener; // 重力加速感应器监听
	private GyroscopeListener gyroListener; // 陀螺仪传感器监听
	private MagneticListener magneticListener; // 地磁感应器监听
	private ProximityListener proximityListener; // 距离感应器监听
	private OrientationListener orientationListener; // 方向感应器监听
	private PressureListener pressureListener; // 压力感应器监听
	private StepListener stepListener; // 步行感应器监听

	
	/**
	 * Returns true once the listener for the mode is registered, or already was. Returns false for
	 * a mode outside 0 to 6, when no sensor manager can be obtained, or when the device has no
	 * default sensor of the needed type. A repeat call for a running mode keeps the first listener
	 * and its callback, and the new callback is not used.
	 */
	public boolean start(int mode, int rate, JsCallback callback) {
		// rate is passed to registerListener as the sampling period. Negative values become 1, the
		// value of SensorManager.SENSOR_DELAY_GAME, so rate -5 registers with 1. Modes 5 and 6
		// ignore rate and use SENSOR_DELAY_NORMAL.
		if (rate < 0) {
			rate = 1;
		}
		
		// Resolved only on the first call or after release. A null result leaves sensorManager
		// null, so the next call tries again.
		if (sensorManager == null) {
			Context context = WebviewManager.requireInstance().getAppContext();
			
			sensorManager = SystemServices.getSensorManager(context);
			if (sensorManager == null) {
				return false;
			}
		}
		
		Sensor sensor = null;
		
		switch (mode) {
			case 0: // 重力加速度
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// The sensor lookup comes before the listener check, so a device without the
				// sensor returns false even when the call repeats an earlier one.
				if (sensor == null) {
					return false;
				}
        		if (accelListener == null) {
        			accelListener = new AccelerometerListener(callback);
        			sensorManager.registerListener(accelListener,
        					sensor, rate);
        		}
				break;
			case 1: // 陀螺仪传感器
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
				if (sensor == null) {
					return false;
				}
        		if (gyroListener == null) {
        			gyroListener = new GyroscopeListener(callback);
        			sensorManager.registerListener(gyroListener,
        					sensor, rate);
        		}
				break;
			case 2: // 地磁感应器
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				if (sensor == null) {
					return false;
				}
        		if (magneticListener == null) {
        			magneticListener = new MagneticListener(callback);
        			sensorManager.registerListener(magneticListener,
        					sensor, rate);
        		}
				
				break;
			case 3: // 距离感应器
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				if (sensor == null) {
					return false;
				}
        		if (proximityListener == null) {
        			proximityListener = new ProximityListener(callback);
        			sensorManager.registerListener(proximityListener,
        					sensor, rate);
        		}
				break;
			case 4: // 方向感应器
				// Orientation needs both the accelerometer and the magnetic sensor. The same
				// listener is registered on both and tells their events apart by sensor type.
				Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				if (gravity == null || sensor == null) {
					return false;
				}
        		if (orientationListener == null) {
        			orientationListener = new OrientationListener(callback);
        			sensorManager.registerListener(orientationListener,
        					gravity, rate);
        			sensorManager.registerListener(orientationListener,
        					sensor, rate);
        		}
				break;
			case 5: // 压力感应器
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
				if (sensor == null) {
					return false;
				}
        		if (pressureListener == null) {
        			pressureListener = new PressureListener(callback);
        			sensorManager.registerListener(pressureListener,
        					sensor, SensorManager.SENSOR_DELAY_NORMAL);
        		}
				break;
			case 6: // 步行感应器
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
				if (sensor == null) {
					return false;
				}
        		if (stepListener == null) {
        			stepListener = new StepListener(callback);
        			sensorManager.registerListener(stepListener, sensor,
        					SensorManager.SENSOR_DELAY_NORMAL);
        		}
				break;
			default:
				return false;
		}
		
		return true;
	}


	/**
	 * Uses the same mode codes as start. A code with no running listener, or an unknown code,
	 * unregisters nothing and interrupts nothing. For mode 4, the single unregisterListener call
	 * removes the listener from both sensors it was registered on.
	 */
	public void stop(int sensorCode) {
		UZModuleContext context = null;
		SensorEventListener listener = null;
		
		switch (sensorCode) {
			case 0: // 重力加速度
    			listener = accelListener;
				if (listener != null) {
					sensorManager.unregisterListener(accelListener);
					context = accelListener.getCallback();
					accelListener = null;
				}
				break;
			case 1: // 陀螺仪传感器
    			listener = gyroListener;
				if (listener != null) {
					sensorManager.unregisterListener(gyroListener);
					context = gyroListener.getCallback();
					gyroListener = null;
				}
				break;
			case 2: // 地磁感应器
    			listener = magneticListener;
				if (listener != null) {
					sensorManager.unregisterListener(magneticListener);
					context = magneticListener.getCallback();
					magneticListener = null;
				}
				break;
			case 3: // 距离感应器
    			listener = proximityListener;
				if (listener != null) {
					sensorManager.unregisterListener(proximityListener);
					context = proximityListener.getCallback();
					proximityListener = null;
				}
				break;
			case 4: // 方向感应器
    			listener = orientationListener;
				if (listener != null) {
					sensorManager.unregisterListener(orientationListener);
					context = orientationListener.getCallback();
					orientationListener = null;
				}
				break;
			case 5: // 压力感应器
    			listener = pressureListener;
				if (listener != null) {
					sensorManager.unregisterListener(pressureListener);
					context = pressureListener.getCallback();
					pressureListener = null;
				}
				break;
			case 6: // 步行感应器
    			listener = stepListener;
				if (listener != null) {
					sensorManager.unregisterListener(stepListener);
					context = stepListener.getCallback();
					stepListener = null;
				}
				break;
			default:
				break;
		}
		
		// Runs only when a listener was actually stopped, and only after its field has been
		// cleared.
		if (context != null) {
			context.interrupt();
		}
	}
	
	
	/**
	 * 重力加速感应器监听器
	 */
	private class AccelerometerListener implements SensorEventListener {
		private JsCallback callback;
		
		public AccelerometerListener(JsCallback callback) {
			this.callback = callback;
		}

		public JsCallback getCallback() {
			return callback;
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// All three axes are sign-flipped before reporting. For example, a device lying flat
			// reads z of about 9.81, which is reported as z -9.81.
			float valueX = event.values[0] * -1;
			float valueY = event.values[1] * -1;
			float valueZ = event.values[2] * -1;
			
			JsonWrapper jsobj = new JsonWrapper();
			jsobj.putDouble("x", valueX);
			jsobj.putDouble("y", valueY);
			jsobj.putDouble("z", valueZ);
			jsobj.putBoolean("proximity", false);
			jsobj.putBoolean("status", true);
			callback.success(jsobj.getJson(), false);
		}
	}
	
	/**
	 * 陀螺仪传感监听
	 */
	private class GyroscopeListener implements SensorEventListener {
		private JsCallback callback;
		
		public GyroscopeListener(JsCallback callback) {
			this.callback = callback;
		}

		public JsCallback getCallback() {
			return callback;
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Angular speeds on each axis are negated, the same way as the accelerometer values.
			float valueX = event.values[0] * -1;
			float valueY = event.values[1] * -1;
			float valueZ = event.values[2] * -1;
			
			JsonWrapper jsobj = new JsonWrapper();
			jsobj.putDouble("x", valueX);
			jsobj.putDouble("y", valueY);
			jsobj.putDouble("z", valueZ);
			jsobj.putBoolean("proximity", false);
			jsobj.putBoolean("status", true);
			callback.success(jsobj.getJson(), false);
		}
	}
	
	/**
	 * 地磁感应器监听
	 */
	private class MagneticListener implements SensorEventListener {
		private JsCallback callback;
		
		public MagneticListener(JsCallback callback) {
			this.callback = callback;
		}

		public JsCallback getCallback() {
			return callback;
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			JsonWrapper jsobj = new JsonWrapper();
			// Magnetic field values are passed on unchanged, with no sign flip.
			jsobj.putDouble("x", event.values[0]);
			jsobj.putDouble("y", event.values[1]);
			jsobj.putDouble("z", event.values[2]);
			jsobj.putBoolean("proximity", false);
			jsobj.putBoolean("status", true);
			callback.success(jsobj.getJson(), false);
		}
	}
	
	/**
	 * 距离感应器监听
	 */
	private class ProximityListener implements SensorEventListener {
		private JsCallback callback;
		
		public ProximityListener(JsCallback callback) {
			this.callback = callback;
		}

		public JsCallback getCallback() {
			return callback;
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Any reading below 1 counts as near: a reading of 0 gives proximity true and a
			// reading of 5 gives false. x, y and z are fixed at 0.
			boolean prox = event.values[0] < 1;
			JsonWrapper jsobj = new JsonWrapper();
			jsobj.putInt("x", 0);
			jsobj.putInt("y", 0);
			jsobj.putInt("z", 0);
			jsobj.putBoolean("proximity", prox);
			jsobj.putBoolean("status", true);
			callback.success(jsobj.getJson(), false);
		}
	}
	
	/**
	 * 方向感应器监听
	 */
	private class OrientationListener implements SensorEventListener {
		/**
		 * gravity and geomagnetic each keep the latest reading of their own sensor. Every event,
		 * from either sensor, recomputes the angles from the pair.
		 */
		private float[] gravity = new float[3]; // 重力数据
		private float[] geomagnetic = new float[3]; // 地磁场数据
		private float[] angles = new float[3]; // 保存数据
		private float[] rotationMatrix = new float[9]; // 旋转矩阵
		
		private JsCallback callback;
		
		public OrientationListener(JsCallback callback) {
			this.callback = callback;
		}

		public JsCallback getCallback() {
			return callback;
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Only the array of the sensor that fired is replaced; the other keeps its last value.
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				gravity = event.values;
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				geomagnetic = event.values;
			}
			
			// getRotationMatrix builds the rotation matrix from the two vectors, without asking
			// for the inclination matrix. getOrientation then writes azimuth, pitch and roll in
			// radians into angles[0..2].
			SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
			SensorManager.getOrientation(rotationMatrix, angles);
			
			// For example, an azimuth of 1.5708 rad becomes about 90.
			angles[0] = (float) Math.toDegrees(angles[0]);
			
			JsonWrapper jsobj = new JsonWrapper();
			// Each angle is sign-flipped, so an azimuth of 90 degrees is reported as x -90.
			jsobj.putDouble("x", angles[0] * -1); // 方向X
			jsobj.putDouble("y", angles[1] * -1); // 方向Y
			jsobj.putDouble("z", angles[2] * -1); // 方向Z
			jsobj.putBoolean("proximity", false);
			jsobj.putBoolean("status", true);
			callback.success(jsobj.getJson(), false);
		}
	}
	
	/**
	 * 压力传感器监听
	 */
	private class PressureListener implements SensorEventListener {
		private JsCallback callback;
		
		public PressureListener(JsCallback callback) {
			this.callback = callback;
		}

		public JsCallback getCallback() {
			return callback;
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			// A pressure event carries one value (hPa).
			JsonWrapper jsobj = new JsonWrapper();
			jsobj.putDouble("x", event.values[0]);
			// y and z carry no data for pressure and are fixed at 0.
			jsobj.putDouble("y", 0);
			jsobj.putDouble("z", 0);
			jsobj.putBoolean("proximity", false);
			jsobj.putBoolean("status", true);
			callback.success(jsobj.getJson(), false);
		}
	}
	
	
	/**
	 * 步行传感器监听
	 */
	class StepListener implements SensorEventListener {

        private JsCallback callback;
        private float stepValue;

        float stepCount;

        public StepListener(JsCallback callback) {
            this.callback = callback;
        }

        public JsCallback getCallback() {
            return callback;
        }
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Only the step counter is registered in start(), so the detector branch and stepCount
            // are reached only if this listener is also registered to a step detector. The raw
            // event value is reported whatever the type.
            if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
                setStepValue(event.values[0]);
            }
            if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
                if (event.values[0] == 1) {
                    stepCount += 1;
                }
            }
            // A step event carries one value (the steps since boot, or 1 for a detected step).
            JsonWrapper jsobj = new JsonWrapper();
            jsobj.putDouble("x", event.values[0]);
            jsobj.putDouble("y", 0);
            jsobj.putDouble("z", 0);
            jsobj.putBoolean("proximity", false);
            jsobj.putBoolean("status", true);
            callback.success(jsobj.getJson(), false);
        }

        private void setStepValue(float stepValue) {
            this.stepValue = stepValue;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
	
	
	/**
	 * Unregisters every listener and drops the manager, so a later start fetches the manager again
	 * and creates fresh listeners. Unlike stop, it interrupts no callback. It does nothing if the
	 * manager was never obtained.
	 */
	public void release() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(accelListener);
			sensorManager.unregisterListener(gyroListener);
			sensorManager.unregisterListener(magneticListener);
			sensorManager.unregisterListener(proximityListener);
			sensorManager.unregisterListener(orientationListener);
			sensorManager.unregisterListener(pressureListener);
			sensorManager.unregisterListener(stepListener);

			sensorManager = null;
			accelListener = null;
			gyroListener = null;
			magneticListener = null;
			proximityListener = null;
			orientationListener = null;
			pressureListener = null;
			stepListener = null;
		}
	}
}
