/*
 * A refresh header or footer view that holds a threshold, a type and a state. It forwards state
 * change, pull distance, refreshing, release and force refresh to an optional RefreshCallback.
 * setState changes the state and notifies registered offset listeners. onRefreshing and onRelease
 * set the state directly without notifying them. getHeaderHeight gives the measured or layout
 * height and falls back to a default chosen by type.
 */
package com.evdavex.stable.refresh;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;

import java.util.ArrayList;
import java.util.List;

public class RefreshHeaderView extends HitAreaLayout implements RefreshView {

    /**
     * Null until set; every forwarding method checks for null and then does nothing.
     */
    private RefreshCallback callback;
    private int threshold;
    private int state;//0 ,1, 2 normal, dragging, refreshing
    /**
     * 0 is header and 1 is footer, as the attribute parser maps them; the type only chooses the
     * default height here.
     */
    private int type = 0;

    public int getThreshold() {
        return threshold;
    }

    public RefreshCallback getCallback() {
        return callback;
    }

    public int getType() {
        return type;
    }

    public void setCallback(RefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStateChanged(int state) {
        RefreshCallback cb = getCallback();
        if(cb != null) {
            cb.onStateChanged(state);
        }
    }

    @Override
    public int getHeaderHeight() {
        // Tries the measured height first, then the layout params height, then the default. E.g.
        // an unmeasured view with layout height 80 returns 80, while WRAP_CONTENT (negative) falls
        // through to the default.
        int h = getMeasuredHeight();
        if(h <= 0) {
            if(getLayoutParams() != null) {
                h = getLayoutParams().height;
            } else {
                h = 0;
            }
        }
        if(h > 0) {
            return h;
        }
        if(type == 0) {
            //没有测量过实际高度时使用默认高度
            return DEFAULT_HEADER_HEIGHT;
        } else {
            // Any type other than 0 uses the footer default.
            return DEFAULT_FOOTER_HEIGHT;
        }
    }

    @Override
    public void onForceRefresh() {
        RefreshCallback cb = getCallback();
        if(cb != null) {
            cb.onForceRefresh();
        }
    }

    @Override
    public void onRefreshing() {
        // Kept as the state, so the script setting "normal" again ends the refresh.
        state = 2;
        RefreshCallback cb = getCallback();
        if(cb != null) {
            cb.onRefreshing();
        }
    }

    @Override
    public void onRelease() {
        // Reset without notifying offset listeners, so a later setState(0) changes nothing and
        // notifies nobody.
        state = 0;
        RefreshCallback cb = getCallback();
        if(cb != null) {
            cb.onRelease();
        }
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Created in the constructor, filled by addOffsetListener and read by setState.
     */
    private List<OffsetListener> offsetListeners;

    public RefreshHeaderView(ModuleContext mContext, int type) {
        super(mContext);
        setType(type);
        offsetListeners = new ArrayList<>();
    }

    public RefreshHeaderView(ModuleContext mContext) {
        this(mContext, 0);
    }

    /**
     * Listeners fire only on an actual change, so setting the same state twice notifies nobody.
     */
    public void setState(int state) {
        if(this.state != state) {
            this.state = state;
            for(OffsetListener listener: offsetListeners) {
                listener.onStateChanged(this.state);
            }
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onPullDistance(int distance) {
        RefreshCallback cb = getCallback();
        if(cb != null) {
            cb.onPullDistance(distance);
        }
    }

    @Override
    public int getPullThreshold() {
        // The value stored through setThreshold, or 0 if it was never set.
        return getThreshold();
    }

    @Override
    public void addOffsetListener(OffsetListener listener) {
        // Null listeners are dropped; a listener added twice is kept twice and notified twice.
        if(listener != null) {
            offsetListeners.add(listener);
        }
    }

    @Override
    public String toString() {
        return "[refresh]";
    }
}
