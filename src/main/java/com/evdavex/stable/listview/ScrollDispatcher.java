/*
 * Turns RecyclerView scroll callbacks for a ListComponent into script events. It sends scroll with
 * running offsets, and scrolltolower or scrolltoupper when scrolling stops at an end. Each event
 * type has its own enable flag. The script object is resolved at construction, and again by each
 * setter while it is still missing. Both edge events share one 200 ms throttle.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.script.ScriptObject;
import androidx.recyclerview.widget.RecyclerView;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;

public class ScrollDispatcher extends RecyclerView.OnScrollListener {

    private final ListComponent host;
    private RecyclerView.LayoutManager layoutManager;
    private boolean scrollEventsEnabled;
    private boolean lowerEdgeEnabled;
    private boolean upperEdgeEnabled;
    private ScriptObject eventTarget;
    /**
     * One EventData reused by every scroll event; each event overwrites the same keys.
     */
    private final EventData eventParams = new EventData();
    /**
     * Time of the last canDispatchNow call, shared by both edge events.
     */
    private long lastEventTime;
    private int scrollX;
    private int scrollY;
    /**
     * Makes onScrolled ignore its first callback, so those deltas never enter the offsets.
     */
    private boolean skipFirstScroll = true;
    private ModuleContext context;
    public ScrollDispatcher(ModuleContext context, ListComponent host){
        this.context = context;
        this.host = host;
        eventTarget = context.getObjectStore().typeOf(host);
        layoutManager = host.getLayoutManager();
    }

    private void dispatchScrollToLower() {
        if (this.lowerEdgeEnabled && this.eventTarget != null) {
            if (!canDispatchNow()) {
                return;
            }

            this.eventTarget.callMethod("scrolltolower", null);
        }
    }

    private void dispatchScrollToUpper() {
        if (this.upperEdgeEnabled && this.eventTarget != null) {
            if (!canDispatchNow()) {
                return;
            }

            this.eventTarget.callMethod("scrolltoupper", null);
        }
    }

    /**
     * True when any of the host's last visible positions equals itemCount - 1. With 10 items,
     * position 9 counts as the end.
     */
    private final boolean isLastItemVisible() {
        int[] iArr = this.host.computeLastVisiblePositions();

        int length = iArr.length;
        int itemCount = this.layoutManager.getItemCount() - 1;
        boolean findTaget = false;
        for (int i = 0; i < length; i++) {
            if (iArr[i] == itemCount) {
                findTaget = true;
                break;
            }
        }
        return findTaget;
    }

    public final void setScrollEventsEnabled(boolean enabled) {
        this.scrollEventsEnabled = enabled;
        ensureEventTarget();
    }

    public final void setLowerEdgeEnabled(boolean enabled) {
        this.lowerEdgeEnabled = enabled;
        ensureEventTarget();
    }

    public final void setUpperEdgeEnabled(boolean enabled) {
        this.upperEdgeEnabled = enabled;
        ensureEventTarget();
    }

    public final int getScrollX() {
        return this.scrollX;
    }

    public final int getScrollY() {
        return this.scrollY;
    }

    public final void resetScroll() {
        this.scrollX = 0;
        this.scrollY = 0;
    }

    private void ensureEventTarget() {
        if (this.eventTarget == null) {
            this.eventTarget = this.context.getObjectStore().typeOf(this.host);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int i) {
        // State 0 is RecyclerView.SCROLL_STATE_IDLE. The lower end is checked first, so a list
        // showing both ends reports only scrolltolower. scrolltoupper also needs the view to be
        // unable to scroll further up.
        if (i == 0) {
            if (isLastItemVisible()) {
                dispatchScrollToLower();
            } else if (!recyclerView.canScrollVertically(-1)) {
                dispatchScrollToUpper();
            }
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int i, int i2) {
        if (skipFirstScroll) {
            skipFirstScroll = false;
        } else {
            updateScroll(i, i2);
        }
    }

    /**
     * scrollX and scrollY are sums of the deltas passed in since the last resetScroll, not
     * positions read from the view. For example, deltas 30 then -10 give 20.
     */
    public final void updateScroll(int i, int i2) {
        this.scrollX += i;
        this.scrollY += i2;
        if (this.scrollEventsEnabled && this.eventTarget != null) {
            // The same converted totals fill x/y and scrollLeft/scrollTop; deltaX/deltaY carry the
            // converted change from this callback.
            int edgeEventValue = StyleResolver.convertInt(this.scrollX);
            int edgeEventValue2 = StyleResolver.convertInt(this.scrollY);
            this.eventParams.put("x", edgeEventValue);
            this.eventParams.put("y", edgeEventValue2);
            this.eventParams.put("scrollLeft", edgeEventValue);
            this.eventParams.put("scrollTop", edgeEventValue2);
            this.eventParams.put("deltaX", StyleResolver.convertInt(i));
            this.eventParams.put("deltaY", StyleResolver.convertInt(i2));
            edgeEventValue = StyleResolver.convertInt(this.host.getContentHeight());
            edgeEventValue2 = StyleResolver.convertInt(this.host.getContentWidth());
            this.eventParams.put("scrollHeight", edgeEventValue);
            this.eventParams.put("scrollWidth", edgeEventValue2);
            this.eventTarget.callMethod("scroll", eventParams);
        }

    }

    // Returns true when more than 200 ms passed since the previous call.
    private boolean canDispatchNow() {
        long currentTimeMillis = System.currentTimeMillis();
        // Every call stores its time, refused ones included. With the previous call long past,
        // calls at t, t+150 and t+300 ms return true, false, false, because each gap is measured
        // from the call before.
        boolean z = currentTimeMillis - this.lastEventTime > 200;
        this.lastEventTime = currentTimeMillis;
        return z;
    }
}
