package com.evdavex.stable.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.evdavex.stable.device.SystemServices;
import com.evdavex.stable.util.ReflectUtil;
import com.evdavex.stable.util.StringUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class SmsSender {
	
	public interface SendCallback {
		void onResult(SendResult result);
	}
	
	public SmsSender(Context context) {
		appContext = context.getApplicationContext();
	}
	
	public class SendResult{
		public boolean success;
		public String message;
	}
	
	/**
	 * Returns a failed result when a precondition check fails or any send call throws; returns
	 * null once every part has been handed off, and the outcome then arrives through the callback.
	 */
	public SendResult sendSms(String[] to, String body, final SendCallback callback) {

		String message = "";
		boolean check_pass = true;
		
		// Both checks run before returning, so when both fail the message reports the later one.
		if(!isSimReady(appContext)) {
			message = "SIM card do not work";
			check_pass = false;
		}

		// The manager is looked up and called by reflection, so any lookup failure leaves it null
		// and fails the check.
		Object _smsManager = null;
		Class<?> smsManagerClass = null;
		String SmsManagerClassName = StringUtils.decode("YW5kcm9pZC50ZWxlcGhvbnkuU21zTWFuYWdlcg==");
		try {
			smsManagerClass = ReflectUtil.loadClassOrNull(SmsManagerClassName);
			Method method = smsManagerClass.getMethod("getDefault");
			_smsManager = method.invoke(null);
		} catch (Exception localException) {
			_smsManager = null;
		}
		if(_smsManager == null) {
			message = "can not get device smsManager";
			check_pass = false;
		}
		SendResult r = new SendResult();
		if(!check_pass) {
			r.success = check_pass;
			r.message = message;
			return r;
		}
		// The receiver is built only once, so the callback passed on the first call stays the one
		// notified until release() clears it.
		if(smsReceiver == null){
			smsReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent) {
					handleSendResult(getResultCode(), intent, callback);
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_SEND_ACTION);
		filter.addAction(SMS_DELIVERED_ACTION);
		appContext.registerReceiver(smsReceiver, filter);
		
		Intent send = new Intent(SMS_SEND_ACTION);
		String packageName = appContext.getPackageName();
		send.setPackage(packageName);
		PendingIntent send_intent;
		// From API 23 the intents are immutable; both use request code 0 and differ only by
		// action.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			send_intent = PendingIntent.getBroadcast(appContext, 0, send, PendingIntent.FLAG_IMMUTABLE);
		}else{
			send_intent = PendingIntent.getBroadcast(appContext, 0, send, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		Intent delivery = new Intent(SMS_DELIVERED_ACTION);
		delivery.setPackage(packageName);
		PendingIntent delivery_intent;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			delivery_intent = PendingIntent.getBroadcast(appContext, 0, delivery, PendingIntent.FLAG_IMMUTABLE);
		}else{
			delivery_intent = PendingIntent.getBroadcast(appContext, 0, delivery, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// If dividing the body fails, parts stays empty and no text is sent, yet the call still
		// counts as having no error.
		ArrayList<String> parts = new ArrayList<String>();
		try {
			Method method = smsManagerClass.getMethod(StringUtils.decode("ZGl2aWRlTWVzc2FnZQ=="),
					new Class[] { String.class });
			parts = (ArrayList<String>) method.invoke(_smsManager, new Object[] { body });
		} catch (Exception localException1) {
		}
		boolean error = false;
		// Null or empty numbers are skipped; every part goes to each remaining number with the
		// same pending intents.
		for (String number : to) {
			if (!StringUtils.isEmpty(number)) {
				try {
					Method method = smsManagerClass.getMethod(StringUtils.decode("c2VuZFRleHRNZXNzYWdl"),
							new Class[] { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class });
					for (String txt : parts){
						method.invoke(_smsManager, new Object[] { number, null, txt, send_intent, delivery_intent });
					}
				} catch (Exception localException2) {
					localException2.printStackTrace();
					error = true;
				}
			}
		}

		if(error) {
			r = new SendResult();
			r.success = false;
			r.message = "exception";
			return r;
		}
		return null;
	}
	
	/**
	 * Unregistering is wrapped because the receiver may not be registered; it is cleared either
	 * way so the next send rebuilds it.
	 */
	public void release() {
		if(smsReceiver != null && appContext != null) {
			try{
				appContext.unregisterReceiver(smsReceiver);
			}catch (Exception e) {}
		}
		smsReceiver = null;
		unregisterObserver();
	}
	
	private void unregisterObserver() {
		if(contentObserver != null) {
			appContext.getContentResolver().unregisterContentObserver(contentObserver);
		}
		contentObserver = null;
	}
	
	/**
	 * Only send broadcasts reach the callback; delivery reports are received but ignored.
	 */
	private void handleSendResult(int resultCode, Intent intent, final SendCallback callback) {
		if(intent == null || callback == null) {
			return;
		}
		String resultMsg = "unkonwn error";
		boolean success = true;
		// Codes outside the listed ones count as failures and keep the default message.
		switch(resultCode) {
		case Activity.RESULT_OK:
			resultMsg = "success";
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			resultMsg = "generic failure";
			success = false;
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			resultMsg = "no serice";
			success = false;
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			resultMsg = "null pdu";
			success = false;
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			resultMsg = "radio off";
			success = false;
			break;
		default:
			success = false;
			break;
		}
		String smsAction = intent.getAction();
		if(SMS_SEND_ACTION.equals(smsAction)) {
			//send
			SendResult r = new SendResult();
			r.success = success;
			r.message = resultMsg;
			callback.onResult(r);
		}else if(SMS_DELIVERED_ACTION.equals(smsAction)) {
			//delivered
		}
	}
	private static final String SMS_SEND_ACTION = "APICLOUD.SMS.SEND";
	private static final String SMS_DELIVERED_ACTION = "APICLOUD.SMS.DELIVERED";
	private Context appContext;
	private BroadcastReceiver smsReceiver;
	private ContentObserver contentObserver;
	
	public static Intent createSmsIntent(String to, String body) {

		String _body = body == null ? "" : body;
		Uri smsUri = Uri.parse("smsto:" + to);
		Intent sms_intent = new Intent(Intent.ACTION_SENDTO, smsUri);
		sms_intent.putExtra("sms_body", _body);
		return sms_intent;
	}

	/**
	 * The listed SIM states count as not ready, and every other state counts as ready.
	 */
	public static final boolean isSimReady(Context context) {
		TelephonyManager manager = SystemServices.getTelephonyManager(context);
		int status = manager.getSimState();

		switch (status) {
		case 1:
		case 0:
		case 2:
		case 3:
		case 4:
			return false;
		}
		return true;
	}
}
