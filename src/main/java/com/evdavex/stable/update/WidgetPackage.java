package com.evdavex.stable.update;

/**
 * One patch of the widget: its sub-version, download URL and place in the run.
 */
public class WidgetPackage {
    public int version;
    public int index;
    public String url;
    /** Installed without asking the user. */
    public boolean silent;
    public String extra;
    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Why the patch failed, or null.
     */
    public String getMessage() {
        return message;
    }
}
