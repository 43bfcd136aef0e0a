/*
 * Stand-in for the MIPM monitoring SDK (outside code): a page load error record.
 */
package com.yonyou.mipm.sdk.entitys;

public class WebErrInfo extends BaseInfo {
    public final String description;
    public int statusCode;
    public String reason;

    public WebErrInfo(String description) {
        this.description = description;
    }
}
