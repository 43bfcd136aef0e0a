package com.evdavex.stable.device2;

import android.app.Activity;
import android.os.Bundle;

import com.evdavex.stable.device.ActivityMonitor;

/**
 * An ActivityMonitor listener that only cares about memory trims: the lifecycle calls do nothing.
 */
public abstract class MemoryListener implements ActivityMonitor.ActivityListener {

    @Override
    public void onCreated(Activity activity, Bundle state) {
    }

    @Override
    public void onDestroyed(Activity activity) {
    }

    @Override
    public void onPaused(Activity activity) {
    }

    @Override
    public void onResumed(Activity activity) {
    }

    @Override
    public void onSaveState(Activity activity, Bundle state) {
    }

    @Override
    public void onStarted(Activity activity) {
    }

    @Override
    public void onStopped(Activity activity) {
    }
}
