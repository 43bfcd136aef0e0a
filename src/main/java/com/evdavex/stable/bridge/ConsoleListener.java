package com.evdavex.stable.bridge;

/**
 * Told about the console messages of a page engine.
 */
public abstract class ConsoleListener {

    public abstract void onConsoleMessage(ConsoleMessage message);
}
