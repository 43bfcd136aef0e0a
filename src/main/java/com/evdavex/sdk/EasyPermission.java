/*
 * A static front over PermissionManager checks permissions, asks for several at once, and turns
 * the outcome into PermissionCallback calls. The host's onRequestPermissionsResult and
 * onActivityResult results pass through here to PermissionManager. onActivityResult only claims
 * the request code that startPermissionSettings opens the settings screen with.
 */
package com.evdavex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavex.stable.device.ActivityUtil;
import com.evdavex.stable.permission.PermissionManager;
import com.evdavex.stable.permission.PermissionRequestBuilder;
import com.evdavex.stable.permission.PermissionRequestCallback;
import com.evdavex.stable.permission.PermissionResult;
import com.evdavex.stable.permission.SettingsLauncher;

import java.util.List;

public class EasyPermission {

	
	public static boolean hasPermissions(Context context, String[] permissions) {
		return PermissionManager.hasPermissions(context, permissions);
	}
	
	/**
	 * Returns true only for the settings code, after forwarding it, so the caller can handle every
	 * other code itself; those are not forwarded.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isHandled = false;
		// request code used when opening the permission settings screen
		if(requestCode == 30102) {
			isHandled = true;
			PermissionManager.onActivityResult(requestCode, data);
		}
		return isHandled;
	}
	
	public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... objects) {
		return PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, objects);
	}
	
	/**
	 * Builds one request with every given permission; a repeated refusal opens the settings
	 * screen, as the builder's flag asks.
	 */
	public static void requestPermissions(final Activity activity, String[] permissions, PermissionCallback callback) {
		// Final copies let the anonymous callback below capture the callback and, through the
		// builder, the settings flag.
		final PermissionCallback perm = callback;
		final PermissionRequestBuilder builder = new PermissionRequestBuilder(30103);
		// The permissions are added in the given order, and a null array throws here.
		for(String perms : permissions) {
			builder.addPermission(perms);
		}
		builder.setNeedSettings(true);
		// The callback gets the builder's own request code, so the two stay paired under 30103.
		PermissionManager.requestPermissions(builder, new PermissionRequestCallback(builder.getRequestCode()) {
			
			@Override
			public void onPermission(int proType, PermissionResult result) {
				// With a null callback the result is dropped.
				if(perm != null) {
					// Only a fully granted or fully denied result reaches onReault; a mixed one
					// goes only to onGranted and onDenied, each skipped when its list is empty.
					if(result.isGranted()) {
						perm.onReault(true);
					}else if(result.isDenied()){
						perm.onReault(false);
						if(result.isNeverAskAgain()) {
							perm.onNeverAskAgain();
						}
					}else {
						List<String> granted = result.getGranted();
						if(granted.size() > 0) {
							perm.onGranted(granted);
						}
						List<String> denieds = result.getDenied();
						if(denieds.size() > 0) {
							perm.onDenied(denieds);
						}
					}
				}
			}
			
			@Override
			public Activity getActivity() {
				// The activity is resolved through ActivityUtil each time this is asked, not when
				// the request is built.
				return ActivityUtil.getActivity(activity);
			}
			
			@Override
			public boolean needPermissionSetting() {
				return builder.isNeedSettings();
			}
		});
	}
	
	public static void startPermissionSettings(Activity activity) {
		SettingsLauncher.openSettings(activity, 30102);
	}
	
	/**
	 * Only onReault must be implemented; the other three hooks default to doing nothing.
	 */
	public abstract static class PermissionCallback {
		
		
		public abstract void onReault(boolean granted);
		
		public void onNeverAskAgain() {
			
		}
		
		public void onGranted(List<String> permissions) {
			
		}
		
		public void onDenied(List<String> permissions) {
			
		}
		
	}

}
