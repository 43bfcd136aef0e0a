/*
 * Stand-in for the MIPM monitoring SDK (outside code): the common part of its log records.
 */
package com.yonyou.mipm.sdk.entitys;

import android.util.Log;

public class BaseInfo {
    private int level = Log.INFO;
    private String tag;
    private String sourceId;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
