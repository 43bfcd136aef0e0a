/*
 * Stand-in for the MIPM monitoring SDK (outside code): a script bridge record.
 */
package com.yonyou.mipm.sdk.entitys;

public class JSBInfo extends JSInfo {
    public JSBInfo(int level) {
        super(level);
    }
}
