package com.evdavex.stable.device2;

/**
 * Told of each battery broadcast; low is true only for the low-battery one.
 */
public interface BatteryListener {
    void onBatteryChanged(boolean low, BatteryEvent event);
}
