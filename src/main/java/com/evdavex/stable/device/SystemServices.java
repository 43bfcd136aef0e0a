package com.evdavex.stable.device;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

public class SystemServices {
	public static ActivityManager getActivityManager(Context context) {
		return (ActivityManager) getSystemService(context, Context.ACTIVITY_SERVICE);
	}

	public static AlarmManager getAlarmManager(Context context) {
		return (AlarmManager) getSystemService(context, Context.ALARM_SERVICE);
	}

	public static AppOpsManager getAppOpsManager(Context context) {
		return (AppOpsManager) getSystemService(context, Context.APP_OPS_SERVICE);
	}

	public static AudioManager getAudioManager(Context context) {
		return (AudioManager) getSystemService(context, Context.AUDIO_SERVICE);
	}

	public static CameraManager getCameraManager(Context context) {
		return (CameraManager) getSystemService(context,  Context.CAMERA_SERVICE);
	}

	public static ClipboardManager getClipboardManager(Context context) {
		return (ClipboardManager) getSystemService(context, Context.CLIPBOARD_SERVICE);
	}

	public static ConnectivityManager getConnectivityManager(Context context) {
		return (ConnectivityManager) getSystemService(context, Context.CONNECTIVITY_SERVICE);
	}

	public static DownloadManager getDownloadManager(Context context) {
		return (DownloadManager) getSystemService(context, Context.DOWNLOAD_SERVICE);
	}

	public static InputMethodManager getInputMethodManager(Context context) {
		return (InputMethodManager) getSystemService(context,  Context.INPUT_METHOD_SERVICE);
	}

	public static LocationManager getLocationManager(Context context) {
		return (LocationManager) getSystemService(context, Context.LOCATION_SERVICE);
	}

	public static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) getSystemService(context, Context.NOTIFICATION_SERVICE);
	}

	public static PowerManager getPowerManager(Context context) {
		return (PowerManager) getSystemService(context, Context.POWER_SERVICE);
	}

	public static SensorManager getSensorManager(Context context) {
		return (SensorManager) getSystemService(context, Context.SENSOR_SERVICE);
	}

	public static TelephonyManager getTelephonyManager(Context context) {
		return (TelephonyManager) getSystemService(context,  Context.TELEPHONY_SERVICE);
	}

	public static UiModeManager getUiModeManager(Context context) {
		return (UiModeManager) getSystemService(context,  Context.UI_MODE_SERVICE);
	}

	public static Vibrator getVibrator(Context context) {
		return (Vibrator) getSystemService(context, Context.VIBRATOR_SERVICE);
	}

	public static WifiManager getWifiManager(Context context) {
		return (WifiManager) getSystemService(context, Context.WIFI_SERVICE);
	}

	public static Object getSystemService(Context context, String name) {
		return context.getSystemService(name);
	}
}
