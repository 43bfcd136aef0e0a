/*
 * Acts as a FrameLayout that reports its width and height in pixels or dp from cached values and
 * forwards size changes to one listener. The cache fills lazily from the view's bounds on first
 * read and is emptied through clearCachedSizes, which also resets the ViewBounds helper built from
 * AppEnv.density. Listener calls are posted, so they arrive after the pass that changed the size.
 */
package com.evdavex.stable.navigation;

import android.content.Context;
import android.widget.FrameLayout;

import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.ViewBounds;

public class SizeAwareFrameLayout extends FrameLayout {

    /**
     * -1 marks an empty cache; any value of 0 or below makes the getters read the bounds again, so
     * a zero-width view rereads on each call.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private OnSizeChangedListener listener;
    private ViewBounds measureCache;

    public SizeAwareFrameLayout(Context context) {
        super(context);
        measureCache = new ViewBounds(AppEnv.density);
    }

    // Returns width in either pixels or DP based on boolean parameter
    public int getWidthPx(boolean convertToDp) {
        if (cachedWidth <= 0) {
            // Taken from the current bounds, e.g. left 10 and right 330 give 320 px, and kept
            // until the cache is cleared.
            cachedWidth = getRight() - getLeft();
        }
        
        int width = cachedWidth;
        
        if (convertToDp) {
            return AppEnv.pxToDp(width);
        }
        return width;
    }
    
    // Forces recalculation of dimensions
    public void onLayoutInvalidated(boolean recalculate) {
        // Mark that dimensions need to be recalculated
        clearCachedSizes();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cleared first so a getter called from the listener or a later layout reads the new
        // bounds, not the old cached size.
        clearCachedSizes();  // Reset cached values when size changes
        super.onSizeChanged(w, h, oldw, oldh);
        
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSizeChanged2(w, h, oldw, oldh);
                }
            });
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    // Callback for size changes
    public interface OnSizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    public int getHeightPx(boolean convertToDp) {
        if (cachedHeight <= 0) {
            cachedHeight = getBottom() - getTop();
        }
        
        int height = cachedHeight;
        
        if (convertToDp) {
            return AppEnv.pxToDp(height);
        }
        return height;
    }

    // Clears the cached sizes
    public void clearCachedSizes() {
        cachedWidth = -1;
        cachedHeight = -1;
        measureCache.reset();
    }

    public void invalidateSizes() {
        clearCachedSizes();
    }
}
