package com.evdavex.stable.looping;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.adapter.BasePagerAdapter;
import com.evdavex.stable.swiper.PageItem;

public abstract class LoopPagerAdapter extends BasePagerAdapter {
    /**
     * PagerAdapter 循环的倍数  在循环模式下需要
     */
    private int loopMultiplier = 50;

    private boolean looping;

    private int pageWidth = 1;

    /**
     * told the type count on construction and reset on every refresh
     */
    private final ScrapCache tracker = new ScrapCache();


    public LoopPagerAdapter() {
        // Called from the constructor, so a subclass override runs before the subclass fields are
        // initialised.
        tracker.setObjectTypeCount(getCountHint());
    }

    private final boolean isLooping() {
        return looping;
    }

    /**
     * set adapter is loop
     *
     * @param looping is pager begin end link
     */
    public final void setLooping(boolean looping) {
        if (this.looping != looping) {
            this.looping = looping;
            notifyDataSetChanged();
        }
    }

    @Override
    public final void notifyDataSetChanged() {
        // Cached views are recycled before the data refresh so stale views are not reused for new
        // positions.
        tracker.moveScrapToCaches();
        super.notifyDataSetChanged();
    }

    /**
     * @param position getCount() -> position return real position
     */
    public final int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            // An empty adapter maps every position to 0 instead of dividing by zero.
            return 0;
        }
        if (!isLooping()) {
            return position;
        }
        // Example: with 4 real pages, position 10 maps to 2.
        return position % realCount;
    }

    /**
     * @param pageWidth number of pages shown per screen;
     *                  getPageWidth returns 1 / pageWidth
     */
    public final void setPageWidth(int pageWidth) {
        // Must be at least 1; zero makes getPageWidth return infinity.
        this.pageWidth = pageWidth;
    }

    /**
     * looping will return realCount * multiple so the pager seems infinite
     */
    @Override
    public final int getCount() {
        final int realCount = getRealCount();
        // One page never loops, so a single item cannot be swiped past itself.
        return (realCount > 1 && isLooping()) ? (realCount * loopMultiplier) : realCount;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int realPosition = toRealPosition(position);
        View view = createView(container, null, realPosition);
        // A view that already has a parent cannot be added again, so the item's own view is used
        // instead.
        if (view != null && view.getParent() != null) {
            // view is already attached: use the item's own view
            final PageItem pageItem = getItem(realPosition);
            view = pageItem.view;
        }
        container.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        return 1.0f / pageWidth;
    }

    /**
     * This is called by instantiateItem(...)
     */
    public abstract View createView(ViewGroup parent, View convertView, int viewType);

    /**
     * This is called by instantiateItem(...) when the created view already has a parent.
     */
    public abstract PageItem getItem(int position);

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public abstract int getRealCount();

    public int getCountHint() {
        return 1;
    }
}
