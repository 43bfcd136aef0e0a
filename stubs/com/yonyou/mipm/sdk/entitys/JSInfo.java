/*
 * Stand-in for the MIPM monitoring SDK (outside code): a script console record.
 */
package com.yonyou.mipm.sdk.entitys;

public class JSInfo extends BaseInfo {
    public String content;
    public int lineNumber;
    public String url;

    public JSInfo(int level) {
        setLevel(level);
    }
}
