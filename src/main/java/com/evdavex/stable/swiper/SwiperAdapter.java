/*
 * Backs the swiper pager with two parallel lists: the data entries and the PageItems, each holding
 * a page view and its position. setData rebuilds the items, while insertData and removeData shift
 * them and rebind each item whose position moved. Each then calls notifyDataSetChanged, and
 * because getItemPosition answers POSITION_NONE, the pager recreates its pages. The inner
 * PageChangeListener is registered on the host in the constructor. It turns pager callbacks into
 * the script calls change, transition and animationfinish on a binder fetched lazily from the
 * object store. Page counts come from the item list, not the data list.
 */
package com.evdavex.stable.swiper;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.container.ComponentNode;
import com.evdavex.stable.listview.ItemListener;
import com.evdavex.stable.looping.LoopPagerAdapter;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;

import java.util.ArrayList;
import java.util.List;

class SwiperAdapter extends LoopPagerAdapter {
    private List data;
    private ItemListener itemListener;
    /**
     * The last index set from code or reached by selection; onPageSelected sends no change event
     * for a page equal to it.
     */
    private int currentIndex;
    private boolean dispatchTransition;
    private ScriptObject dataBinder;
    /**
     * Set to true once non-empty data arrives and never cleared here. It makes getItem build pages
     * from the template instead of from the host's declared items.
     */
    private boolean hasData;
    private List<PageItem> items;
    protected final ModuleContext context;
    private final PageChangeListener pageListener;
    private final SwiperView2 host;

    // Report every page as changed so it is rebuilt on refresh.
    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE forces every page to be recreated on refresh.
        return POSITION_NONE;
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    /**
     * Drops the page holding this view and, when the data list is long enough, the data entry at
     * that page's position. The other items keep their positions.
     */
    public final void removeItem(SwiperItem view) {
        PageItem item = findItemByView(view);
        if (item != null) {
            items.remove(item);
            if (data != null && data.size() > item.position) {
                data.remove(item.position);
            }
            notifyChanged();
        }
    }

    public boolean hasItemListener() {
        return itemListener != null;
    }

    protected PageItem getItemAt(int index) {
        return getItems().get(index);
    }

    public void addItem(SwiperItem item) {
        items.add(createItemView(items.size(), item, null));
        notifyChanged();
    }

    public void insertData(int pos, List data) {
        if (data != null && data.size() != 0) {
            // With no earlier data, the given list object itself becomes the data, so later
            // inserts and removals modify that list.
            if (this.data == null) {
                this.data = data;
            } else {
                this.data.addAll(pos, data);
            }
            if (!this.data.isEmpty()) {
                hasData = true;
            }
            insertItems(pos, data.size());
            notifyChanged();
        }
    }

    /**
     * New items are built with positions 0 to length-1, then every item whose index differs from
     * its position is renumbered and rebound. Example, inserting 2 at 1 into 3 items: the new
     * items at 1 and 2 hold 0 and 1 and are rebound, the old items moved to 3 and 4 are rebound,
     * and index 0 is untouched.
     */
    private void insertItems(int start, int length) {
        List<PageItem> newItems = new ArrayList<>();
        for (int k = 0; k < length; k++) {
            newItems.add(newItem(k));
        }
        items.addAll(start, newItems);
        for (int i = 0; i < items.size(); i++) {
            PageItem item = items.get(i);
            if (item.position != i) {
                item.position = i;
                bindItem(item, i);
            }
        }
    }

    public List<PageItem> getItems() {
        return items;
    }

    private void removeItems(int start, int length) {
        // A non-positive length removes only the item at start.
        if (length <= 0) {
            items.remove(start);
        } else {
            int count = getRealCount();
            List<PageItem> removeList = new ArrayList<>();
            // The end is clamped to count, so a range reaching the end removes the last item too;
            // for start 1, length 2, count 10 the end is 3.
            if (start + length >= count) {
                length = count;
            } else {
                length += start;
            }
            for (int i = start; i < length; i++) {
                removeList.add(items.get(i));
            }
            items.removeAll(removeList);
        }
        // Renumbers the remaining items so positions match indexes again, rebinding each one that
        // moved.
        for (int i = 0; i < items.size(); i++) {
            PageItem item = items.get(i);
            if (item.position != i) {
                item.position = i;
                bindItem(item, i);
            }
        }
    }

    public void removeData(int start, int length) {
        // The range check uses the item count, not the data size.
        int count = getRealCount();
        if (start >= 0 && start < count) {
            if (length <= 0) {
                data.remove(start);
            } else {
                int end = start + length;
                // Clamps the end to count; with start 2, length 5 and 6 entries the end becomes 6,
                // removing through the last entry.
                if (end > count) {
                    end = count;
                }
                data.subList(start, end).clear();
            }
            // Items are removed with the original length, which removeItems clamps on its own.
            removeItems(start, length);
            notifyChanged();
        }
    }

    /**
     * Each new page uses the view host.getFirstView returns. When that is null, createItemView
     * supplies a new SwiperItem instead.
     */
    protected PageItem newItem(int index) {
        return createItemView(index, (SwiperItem) host.getFirstView(), null);
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void setData(List data) {
        if (data != null) {
            this.data = data;
            if (!data.isEmpty()) {
                hasData = true;
            }
            // The item list is replaced wholesale with one template page per data entry. An empty
            // list leaves no pages and does not reset hasData.
            rebuildItems(this.data.size());
            notifyChanged();
        }
    }

    private void rebuildItems(int count) {
        List<PageItem> newItems = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            newItems.add(newItem(i));
        }
        items = newItems;
    }

    @Override
    public int getRealCount() {
        return getItems().size();
    }

    @Override
    public View createView(ViewGroup parent, View view, int position) {
        // Uses the given view when present, else the view of the item at this position, then binds
        // that position's data to it.
        if (view == null) {
            view = getItemAt(position).view;
        }
        bindSwiperItem((SwiperItem) view, position);
        return view;
    }

    public void setDispatchTransition(boolean dispatch) {
        dispatchTransition = dispatch;
    }

    protected Object getDataAt(int index) {
        // No data or empty data gives null; otherwise an index past the end throws
        // IndexOutOfBoundsException.
        if (data == null || data.isEmpty()) {
            return null;
        }
        return data.get(index);
    }

    @Override
    public PageItem getItem(int position) {
        // Without data, each page is a fresh view created from the host's declared item at that
        // position. With data, it is a template page whose subviews get the position as their
        // index.
        if (!hasData) {
            return createItemView(position, (SwiperItem) ((SwiperItem) host.getItems().get(position)).createView(), null);
        }
        PageItem item = newItem(position);
        ((ComponentNode) item.view).applyToChildren(position);
        return item;
    }

    protected boolean isPageable() {
        return host.hasItems();
    }

    private void notifyChanged() {
        notifyDataSetChanged();
    }

    private class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private int lastPage;
        private int lastState = 0;
        private boolean touchDriven = false;

        @Override
        public void onPageSelected(int position) {
            PageItem item = getItemAt(position);
            int currentPosition = item.position;
            // An event goes out only when the page differs from both the last selected page and
            // currentIndex, a binder exists and the context is not destroyed. For example, after
            // setCurrentIndex(3), selecting page 3 sends nothing. Both fields are updated either
            // way.
            if (!(currentPosition == lastPage || currentPosition == currentIndex || getDataBinder() == null || context.isDestroyed())) {
                EventData data = new EventData();
                data.put("current", currentPosition);
                if (touchDriven) {
                    data.put("source", "touch");
                } else {
                    data.put("source", "autoplay");
                }
                getDataBinder().callMethod("change", data);
            }
            lastPage = currentPosition;
            currentIndex = currentPosition;
        }

        @Override
        public void onPageScrolled(int currentPage, float distance, int distanceInPixels) {
            host.onPageScrolled(currentPage, distance);
            // The pixel offset is reported on the scroll axis and zero on the other.
            if (dispatchTransition) {
                EventData data = new EventData();
                if (host.isVertical()) {
                    data.put("dx", 0);
                    data.put("dy", distanceInPixels);
                } else {
                    data.put("dx", distanceInPixels);
                    data.put("dy", 0);
                }
                getDataBinder().callMethod("transition", data);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // States follow ViewPager: 0 is idle, 1 dragging, 2 settling. Dragging followed by
            // settling marks the move as touch driven until the next idle state.
            if (lastState == 1 && state == 2) {
                touchDriven = true;
            }
            // On idle, animationfinish reports the last selected page and the flag resets, so
            // later moves count as autoplay unless dragged again.
            if (state == 0) {
                if (getDataBinder() != null) {
                    EventData data = new EventData();
                    data.put("current", lastPage);
                    if (touchDriven) {
                        data.put("source", "touch");
                    } else {
                        data.put("source", "autoplay");
                    }
                    getDataBinder().callMethod("animationfinish", data);
                }
                touchDriven = false;
            }
            lastState = state;
        }
    }

    protected PageItem createItemView(int i, View view, String parentNodeRef) {
        if (view != null) {
            view.setFocusable(false);
            view.setLayoutParams(new ViewPager.LayoutParams());
            return new PageItem(i, view, parentNodeRef);
        }
        // A null view yields a blank SwiperItem at position 0, whatever i is.
        return new PageItem(0, new SwiperItem(context), parentNodeRef);
    }

    protected void dispatchItemClick(View view, View v1, int position) {
        ItemListener listener = itemListener;
        if (listener != null) {
            listener.onItemClick(view, v1, position);
        }
    }

    public SwiperAdapter(ModuleContext context, SwiperView2 host) {
        this.items = new ArrayList<>();
        this.pageListener = new PageChangeListener();
        this.context = context;
        this.host = host;
        host.setOnPageChangeListener(pageListener);
    }

    protected PageItem findItemByView(View view) {
        for (PageItem item : getItems()) {
            if (item.view == view) {
                return item;
            }
        }
        return null;
    }

    protected final void bindItem(PageItem item, int position) {
        Object data = getDataAt(position);
        // Passes the item's key, the swiper-item name, the data at this position (or null) and the
        // position to the binder.
        getDataBinder().setProperty(item.key, "swiper-item", data, position);
        View v = item.view;
        // A click listener is attached once per view; it reports the item's current position.
        if (!v.hasOnClickListeners() && hasItemListener()) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View sender) {
                    dispatchItemClick(sender, null, item.position);
                }
            });
        }
    }

    private void bindSwiperItem(SwiperItem view, int position) {
        view.applyProperty(position, getDataAt(position));
        if (!view.hasOnClickListeners() && hasItemListener()) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View sender) {
                    // The position is looked up at click time, falling back to the one bound here
                    // when the view is no longer in the item list.
                    PageItem item = findItemByView(sender);
                    dispatchItemClick(sender, null, item != null ? item.position : position);
                }
            });
        }
    }

    protected View findViewByName(String name) {
        return context.getObjectStore().getObject(name, View.class);
    }

    protected ScriptObject getDataBinder() {
        // Resolved from the object store for the host on first use and cached. A null result is
        // looked up again on the next call.
        if (dataBinder == null) {
            dataBinder = context.getObjectStore().typeOf(host);
        }
        return dataBinder;
    }
}
