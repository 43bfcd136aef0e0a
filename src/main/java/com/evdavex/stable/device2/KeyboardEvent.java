package com.evdavex.stable.device2;

/**
 * The soft keyboard's state: whether it shows and its height in pixels.
 */
public class KeyboardEvent {
    public int height;
    public boolean visible;
}
