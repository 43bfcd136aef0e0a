package com.evdavex.stable.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evdavex.stable.util.StringUtils;

public class AppInfo2 {
	final static String PRIMARY_RESERVED_PACKAGE = StringUtils.decode("");
	final static String SECONDARY_RESERVED_PACKAGE = StringUtils.decode("");
	
	private PackageInfo packageInfo;
	private ApplicationInfo applicationInfo;
	private Context context;
	private boolean isPrimaryReserved = false;
	private boolean isSecondaryReserved = false;
	private boolean isDebuggable = false;
	public AppInfo2(Context context) {
		init(context.getApplicationContext());
	}

	private void loadPackageInfo() {
		String packageName = context.getPackageName();
		PackageManager packageManager = this.context.getPackageManager();
		try {
			packageInfo = packageManager.getPackageInfo(packageName, 22656);

			applicationInfo = packageManager.getApplicationInfo(packageName, 22656);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getMetaData(String name) {
		try {
			if (StringUtils.isEmpty(name)) {
				name =  StringUtils.decode("");
			}
			Object value = getApplicationInfo().metaData.get(name);
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public final PackageInfo getPackageInfo() {
		if (packageInfo == null) {
			loadPackageInfo();
		}
		return packageInfo;
	}

	public final boolean isReservedPackage() {
		return isPrimaryReserved || isSecondaryReserved; 
	}

	public boolean isDebuggableApp() {
		return isDebuggable;
	}

	public final boolean isSecondaryReservedPackage() {
		return this.isSecondaryReserved;
	}

	private void init(Context context) {
		this.context = context;
		String pName = this.context.getPackageName();
		this.isPrimaryReserved = PRIMARY_RESERVED_PACKAGE.equals(pName);
		this.isSecondaryReserved = SECONDARY_RESERVED_PACKAGE.equals(pName);
		this.isDebuggable =  (0 != (this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	public final ApplicationInfo getApplicationInfo() {
		if (applicationInfo == null) {
			loadPackageInfo();
		}
		return applicationInfo;
	}
}
