/*
 * Stand-in for the MIPM monitoring SDK (outside code): an HTTP request record.
 */
package com.yonyou.mipm.sdk.entitys;

import java.util.Map;

public class HttpInfo extends BaseInfo {
    private final Map<String, Object> info;

    public HttpInfo(Map<String, Object> info) {
        this.info = info;
    }

    public Map<String, Object> getInfo() {
        return info;
    }
}
