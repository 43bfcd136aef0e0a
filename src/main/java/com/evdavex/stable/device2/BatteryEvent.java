package com.evdavex.stable.device2;

/**
 * The battery state a battery broadcast reports: the level (0 to 100) and whether it is plugged
 * in (charging or full).
 */
public class BatteryEvent {
    public int level;
    public boolean plugged;
}
