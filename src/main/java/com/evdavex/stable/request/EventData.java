package com.evdavex.stable.request;

/**
 * One server-sent event: its id, event name and data lines.
 */
public class EventData {
    public String id;
    public String event;
    public String data;
}
