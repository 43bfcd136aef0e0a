package com.evdavex.stable.device2;

/**
 * Told when the device is shaken.
 */
public interface ShakeListener {
    void onShake();
}
