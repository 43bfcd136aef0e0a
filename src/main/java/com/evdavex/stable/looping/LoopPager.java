/*
 * Extends ViewPager so that, with a LoopPagerAdapter in looping mode, it scrolls through a
 * repeated range of pages while callers deal only in real positions. Incoming real positions
 * become the nearest looped position through toLoopItem. Outgoing positions from the internal page
 * listener go back through the adapter's toRealPosition before being fanned out to the listeners
 * this class stores itself. A data-set observer re-centers the current item whenever the adapter's
 * real count changes. The pager also forwards its looping flag to the adapter.
 */
package com.evdavex.stable.looping;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class LoopPager extends ViewPager {
    private List<OnPageChangeListener> listeners;

    private LoopPagerAdapter adapter;

    private boolean looping;

    /**
     * Runs onAdapterChanged whenever the adapter notifies, including after setLooping changes the
     * adapter's mode.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onAdapterChanged();
        }
    };

    /**
     * forwards page events to the registered listeners with real positions
     */
    private OnPageChangeListener pageListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listeners != null) {
                // Listeners receive real positions, so with 4 real pages a raw position of 102 is
                // reported as 2.
                int realPosition = toRealPosition(position);
                final int m = listeners.size();
                for (int i = 0; i < m; i++) {
                    final OnPageChangeListener jsListener = listeners.get(i);
                    if (jsListener != null) {
                        jsListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (listeners != null) {
                int realPosition = toRealPosition(position);
                final int m = listeners.size();
                for (int i = 0; i < m; i++) {
                    final OnPageChangeListener jsListener = listeners.get(i);
                    if (jsListener != null) {
                        jsListener.onPageSelected(realPosition);
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listeners != null) {
                final int m = listeners.size();
                for (int i = 0; i < m; i++) {
                    final OnPageChangeListener jsListener = listeners.get(i);
                    if (jsListener != null) {
                        jsListener.onPageScrollStateChanged(state);
                    }
                }
            }
        }
    };

    private int lastItemCount = 0;

    public LoopPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Registered through super because the overridden addOnPageChangeListener only stores
        // listeners in the local list.
        super.addOnPageChangeListener(pageListener);
    }

    private void onAdapterChanged() {
        if (adapter != null && isLooping()) {
            int realCount = adapter.getRealCount();
            if (realCount != lastItemCount) {
                // On the first non-empty count the pager jumps to the middle of the looped range
                // so it can scroll both ways. With 4 real pages and a count of 200, position 100
                // is real page 0.
                if (lastItemCount == 0) {
                    int position = adapter.getCount() / 2;
                    int offset = position % realCount;
                    super.setCurrentItem(position, false);
                } else {
                    // A later count change keeps the same real offset from the new middle. Going
                    // from 4 to 5 pages at raw position 102 gives 102%4=2, so the new position is
                    // 125+2=127, which is real page 2.
                    super.setCurrentItem(adapter.getCount() / 2 + (super.getCurrentItem() % lastItemCount),
                            false
                    );
                }
                lastItemCount = realCount;
            }
        }
    }

    /**
     * looping property directly effects the adapter; if adapter not null will call adapter.setLooping
     */
    public final void setLooping(final boolean looping) {
        // The adapter's setLooping notifies observers, which brings onAdapterChanged back through
        // the observer.
        if (this.looping != looping) {
            this.looping = looping;
            if (adapter != null) {
                adapter.setLooping(looping);
            }
        }
    }

    /**
     * @return the real position of the current item
     */
    @Override
    public final int getCurrentItem() {
        // Callers see the real index, while the raw index stays available through
        // super.getCurrentItem().
        return toRealPosition(super.getCurrentItem());
    }

    /**
     * pager current getCount nums cal real Item
     *
     * @param position from callback original data ...
     */
    public final int toRealPosition(int position) {
        return adapter != null ? adapter.toRealPosition(position) : position;
    }

    /**
     * Maps a real position to the looped position nearest the current item.
     *
     * @param position real position
     * @return looped position to pass to setCurrentItem
     */
    public int toLoopItem(int position) {
        final int offset;
        if (adapter != null && isLooping()) {
            int realCount = adapter.getRealCount();
            if (realCount > 0) {
                int current = super.getCurrentItem();
                int real = toRealPosition(current);
                // The target moves forward or backward from the current raw position by the real
                // difference. With 4 real pages and raw position 101 (real 1), target 3 gives
                // offset 2 and result 103, while target 0 gives offset -1 and result 100.
                if (position > real) {
                    offset = (position - real) % realCount;
                } else {
                    offset = -((real - position) % realCount);
                }
                int limit = super.getOffscreenPageLimit();
                // For a jump longer than the offscreen limit, the limit is raised to the real
                // count so the pages along the way stay created.
                if (Math.abs(offset) > limit && limit != realCount) {
                    setOffscreenPageLimit(realCount);
                }
                return current + offset;
            }
        }
        return position;
    }

    public final boolean isLooping() {
        return looping;
    }

    /**
     * moves to the next page, wrapping to the first; does nothing with one page or less
     */
    public final void nextPage() {
        // Works on raw positions and bypasses toLoopItem. Past the last raw page it wraps to raw
        // 0.
        int count = getAdapter().getCount();
        if (count <= 1) {
            return;
        }
        int item = super.getCurrentItem() + 1;
        super.setCurrentItem((item >= count) ? 0 : item);
    }

    @Override
    public final void setAdapter(PagerAdapter adapter) {
        // Only a LoopPagerAdapter gets the observer, the looping flag and the re-centering. Any
        // other adapter goes straight to ViewPager.
        if (adapter instanceof LoopPagerAdapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(dataObserver);
            }
            this.adapter = (LoopPagerAdapter) adapter;
            if (this.adapter != null) {
                if (isLooping()) {
                    this.adapter.setLooping(isLooping());
                }
                // The observer is registered before super.setAdapter, and onAdapterChanged then
                // places the initial position.
                this.adapter.registerDataSetObserver(dataObserver);
            }
            super.setAdapter(adapter);
            onAdapterChanged();
        } else {
            super.setAdapter(adapter);
        }
    }

    @Override
    public final void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicates are kept, so a listener added twice receives each event twice.
        listeners.add(listener);
    }

    /**
     * @param position real position; in looping mode it is mapped to the nearest looped position
     */
    @Override
    public final void setCurrentItem(final int position) {
        // The position is treated as real and mapped to a nearby looped position before scrolling.
        final int newPosition = toLoopItem(position);
        super.setCurrentItem(newPosition);
    }

    public final void removeOnPageChangeListener(OnPageChangeListener listener) {
        if (listeners != null) {
            // remove drops only the first occurrence of a listener that was added more than once.
            listeners.remove(listener);
        }
    }

    @Override
    public final void setCurrentItem(int position, boolean smoothScroll) {
        // Same mapping as setCurrentItem(int), with an explicit smooth-scroll choice.
        final int newPosition = toLoopItem(position);
        super.setCurrentItem(newPosition, smoothScroll);
    }
}
