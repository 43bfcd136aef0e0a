package com.uzmap.pkg.uzkit.data;

/**
 * The widget (the app the engine runs): its id, name and version from config.xml, the path its
 * files are read from (ends with "/") and whether it runs in debug mode.
 */
public class UZWidgetInfo {
    public String id;
    public String name;
    public String version;
    public String widgetPath;
    public boolean debug;
}
