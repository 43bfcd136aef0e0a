/*
 * A pager view that drives a SwiperAdapter and an optional auto-play timer. Item and data calls
 * forward to the adapter, so setAdapter must come first; of those calls, only
 * setDispatchTransition checks for a missing adapter. The auto-play timer is created on first
 * enable, paused on touch down and resumed on touch up or cancel. Each tick advances one page
 * through nextPage.
 */
package com.evdavex.stable.swiper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.container.PagerProvider;
import com.evdavex.stable.listview.ItemListener;
import com.evdavex.stable.looping.AutoPlayable;
import com.evdavex.stable.looping.EasingInterpolator;
import com.evdavex.stable.looping.PagerView;
import com.evdavex.stable.referer.ModuleContext;

import java.util.List;

class SwiperView extends PagerView implements PagerProvider, AutoPlayable {
    private SwiperAdapter adapter2;
    private AutoPlayTimer autoPlayTimer;
    /**
     * Kept so a timer created later gets it; only a positive value replaces the timer's 5000 ms
     * default at creation.
     */
    private int autoPlayInterval;
    final ModuleContext appContext;

    private void resumeAutoPlay() {
        if (autoPlayTimer != null) {
            autoPlayTimer.resumeIfRunning();
        }
    }

    private void startAutoPlay() {
        if (autoPlayTimer == null) {
            autoPlayTimer = new AutoPlayTimer(this);
            if (autoPlayInterval > 0) {
                autoPlayTimer.setInterval(autoPlayInterval);
            }
        }
    }

    /**
     * Only removes the pending tick; the running flag stays set, so a later touch release restarts
     * ticking.
     */
    public final void stopAutoPlay() {
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
        }
    }

    public final SwiperAdapter getAdapter() {
        return adapter2;
    }

    @Override
    public void removeContentView(View view) {
        if (view instanceof SwiperItem) {
            removeItem((SwiperItem) view);
        }
    }

    public final void removeItem(SwiperItem view) {
        adapter2.removeItem(view);
    }

    private void pauseAutoPlay() {
        if (autoPlayTimer != null) {
            autoPlayTimer.cancel();
        }
    }

    // Auto-play pauses while the user touches the view.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pauseAutoPlay();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resuming posts a fresh tick a full interval after release.
                resumeAutoPlay();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getCount() {
        return adapter2.getRealCount();
    }

    public final void setAutoPlayInterval(int interval) {
        autoPlayInterval = interval;
        if (autoPlayTimer != null) {
            // Unlike at creation, an existing timer takes any value, zero included.
            autoPlayTimer.setInterval(interval);
        }
    }

    public final void setCurrentItem2(int currentIndex, boolean smooth) {
        // Setting the adapter's index first keeps the resulting page selection from firing a
        // change event.
        adapter2.setCurrentIndex(currentIndex);
        setCurrentItem(currentIndex, smooth);
    }

    public final void setAutoPlayEnabled(boolean z) {
        // Enabling also turns scrolling on. Disabling before any enable creates no timer and only
        // turns scrolling off.
        setScrollEnabled(z);
        if (z) {
            startAutoPlay();
        }
        if (autoPlayTimer != null) {
            autoPlayTimer.setRunning(z);
        }
    }

    public final void setDispatchTransition(boolean dispatch) {
        if (adapter2 != null) {
            adapter2.setDispatchTransition(dispatch);
        }
    }

    @Override
    public final void setDuration(int duration) {
        super.setDuration(duration);
    }

    public final void setLooping2(boolean looping) {
        setLooping(looping);
    }

    @Override
    public int getContentChildCount() {
        return getCount();
    }

    public final void setAdapter(SwiperAdapter adapter) {
        // Keeps a typed reference because the count and item calls here need SwiperAdapter
        // methods.
        adapter2 = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public final void onAutoPlayTick(boolean flag) {
        setScrollActive(flag);
        nextPage();
    }

    public final void setSwipeEnabled(boolean enable) {
        setPagingEnabled(enable);
    }

    public final void addItem(SwiperItem element) {
        adapter2.addItem(element);
    }

    public final void removeItems(int start, int length) {
        adapter2.removeData(start, length);
    }

    public final void setItemListener(ItemListener listener) {
        adapter2.setItemListener(listener);
    }

    public final void setData(List data) {
        adapter2.setData(data);
        resolveOrientation();
    }

    public final void insertData(int pos, List data) {
        adapter2.insertData(pos, data);
    }

    public final void applyEffect(ModuleContext ctx, String value) {
        // The context argument is unused; only the string is parsed into the easing curve.
        setEasing(EasingInterpolator.parseEasing(value));
    }

    public SwiperView(Context context, ModuleContext appContext) {
        super(context);
        this.appContext = appContext;
        setNestedScrollingEnabled(false);
    }
}
