/*
 * Process-wide on/off flag held in a lazily created singleton. init sets the starting value only
 * if no instance exists yet, so it must run before any getInstance call; otherwise getInstance
 * creates the instance enabled and init has no effect.
 */
package com.evdavex.stable.request;

public class SwitchConfig {
    private static SwitchConfig instance;

    private boolean enabled;

    private SwitchConfig(boolean enabled) {
        this.enabled = enabled;
    }

    public static final void init(boolean enabled) {
        if (instance == null)
            instance = new SwitchConfig(enabled);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static SwitchConfig getInstance() {
        if (instance == null)
            instance = new SwitchConfig(true);
        return instance;
    }
}
