package com.uzmap.pkg.uzcore.uzmodule;

/**
 * The app as the application delegates of modules see it.
 */
public class AppInfo {
	public String appId;
	public String appName;
	public String appVersion;
	/** The widget's directory, ending with "/". */
	public String widgetPath;
}
