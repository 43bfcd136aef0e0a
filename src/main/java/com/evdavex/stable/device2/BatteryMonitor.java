/*
 * Watches battery broadcasts and turns each one into a BatteryEvent for the registered listeners.
 * Adding the first listener registers one receiver on the application context for the
 * battery-changed and battery-low actions. Removing the last listener unregisters it. The
 * registered flag is shared by these two paths and keeps register and unregister from each running
 * twice in a row. Each broadcast passes from the receiver through dispatchEvent to every listener.
 */
package com.evdavex.stable.device2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

public class BatteryMonitor {

    /**
     * Process-wide single instance, created on the first getInstance call.
     */
    private static BatteryMonitor instance;
    private Context appContext;
    private BroadcastReceiver receiver;
    private boolean registered;
    /**
     * Guarded by synchronizing on the list itself, and whether it is empty decides if the receiver
     * stays registered.
     */
    private List<BatteryListener> listeners = new ArrayList<>();

    private BatteryMonitor(Context context) {
        appContext = context.getApplicationContext();
    }

    private void unregister() {
        // Unregistering a receiver that is not registered throws
        if (!isRegistered()) return;
        appContext.unregisterReceiver(receiver);
        setRegistered(false);
    }

    public void removeListener(BatteryListener l) {
        synchronized (listeners) {
            listeners.remove(l);
            if (listeners.isEmpty()) {
                unregister();
            }
        }
    }

    /**
     * Only the first caller's context is used, through its application context, and later context
     * arguments are ignored.
     */
    public static BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryMonitor(context);
        }
        return instance;
    }

    public boolean isRegistered() {
        return registered;
    }

    private void register() {
        // The receiver object is created once and reused when registering again, so unregister
        // removes the same instance that was registered.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    dispatchEvent(context, intent);
                }
            };
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        appContext.registerReceiver(receiver, filter);
        setRegistered(true);
    }

    protected void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void addListener(BatteryListener l) {
        if (l == null) return;
        synchronized (listeners) {
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
            if (!isRegistered()) {
                register();
            }
        }
    }

    private void dispatchEvent(Context context, Intent intent) {
        if (listeners.isEmpty()) return;
        if (intent != null) {
            String action = intent.getAction();
            int status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
            int level = intent.getIntExtra("level", 0);
            // Full counts as charging, so a full battery reports plugged as true. A missing status
            // extra gives unknown and so false.
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
            BatteryEvent event = new BatteryEvent();
            event.level = level;
            event.plugged = charging;

            // Only the low-battery broadcast sets low, and regular change broadcasts pass false
            // with the same event data. A missing level extra gives level 0.
            boolean low = Intent.ACTION_BATTERY_LOW.equals(action);
            synchronized (listeners) {
                // Iterates over a copy, so a listener that adds or removes listeners from inside
                // its callback does not break the loop.
                for (BatteryListener l : new ArrayList<>(listeners)) {
                    l.onBatteryChanged(low, event);
                }
            }
        }
    }

}
