/*
 * Static access to build-time settings from Properties, with string coding delegated to Codec. The
 * loader flag changes two derived answers: the app id reported to callers, and whether the trial
 * window measured from the cloud stamp has run out.
 */
package com.evdavex.stable.config;

import com.evdavex.stable.config2.Codec;
import com.evdavex.stable.util.DateUtil;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import compile.Properties;

public class AppConfig {
	public static String getAnalysisHost() {
		return Properties.analysisHost();
	}

	public static String getMamHost() {
		return Properties.mamHost();
	}

	public static String getCloudKey() {
		return Properties.cloudKey();
	}

	public static boolean isSupported() {
		return true;
	}

	public static String decode(String str) {
		return Codec.decode(str);
	}

	public static String encode(String str) {
		return Codec.encode(str);
	}

	/**
	 * The UUID is joined to the text with no separator, and a null str becomes the literal text
	 * null.
	 */
	public static String prependUuid(String str) {
		return UZCoreUtil.getUUID() + str;
	}

	public static String getSandbox() {
		return Properties.sandbox();
	}

	public static boolean isSmodeEnabled() {
		return Properties.smode();
	}

	public static boolean isLoader() {
		return Properties.loader();
	}

	public static String getDescriptor() {
		return Properties.descriptor();
	}

	public static long getCloudStamp() {
		return Properties.cloudStamp();
	}

	public static String getCloudStampText() {
		return DateUtil.formatDateTime(getCloudStamp());
	}

	public static String getLoaderVersion() {
		return Properties.loaderVer();
	}

	public static String getAppId() {
		return Properties.appId();
	}

	/**
	 * In loader mode the fixed literal wins regardless of descriptor, and otherwise both
	 * descriptor branches read the same Properties id.
	 */
	public static String getEffectiveAppId() {
		if (isLoader()) {
			return "YOUR_LOADER_APP_ID";
		}
		String id;
		if ("sdk".equals(getDescriptor())) {
			id = Properties.appId();
		} else {
			id = Properties.appId();
		}
		return id;
	}

	/**
	 * Only loader builds can expire. A stamp later than the clock gives a negative difference and
	 * so false.
	 */
	public static boolean isTrialExpired() {
		if (isLoader()) {
			long stamp = getCloudStamp();
			// 30 days in milliseconds
			return System.currentTimeMillis() - stamp > 2592000000L;
		}
		return false;
	}
}
