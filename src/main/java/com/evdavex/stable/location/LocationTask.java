package com.evdavex.stable.location;

import android.content.Context;
import android.location.Location;

/**
 * One single-fix request and its answer.
 */
public abstract class LocationTask {
    protected final Context context;
    protected final LocationOptions options;

    public LocationTask(Context context, LocationOptions options) {
        this.context = context;
        this.options = options;
    }

    /**
     * A failed fix comes with a null location and the reason in msg.
     */
    public abstract void onResult(boolean success, Location location, String msg);
}
