package com.evdavex.stable.config2;

/**
 * Told when the widget's config has been read: ok with the config, or not ok with a message.
 */
public interface ConfigCallback {
    void onConfigLoaded(boolean ok, ConfigInfo config, String message);
}
