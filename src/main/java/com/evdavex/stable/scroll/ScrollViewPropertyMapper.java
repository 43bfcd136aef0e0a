/*
 * Applies attribute maps to a ScrollView2 and reads its scroll offsets back. onBindView passes
 * every key to applyProperty, which sends both spellings of an attribute to one apply method. That
 * method reads the map again, preferring the kebab-case key when it is present. Length values go
 * through StyleResolver.fontIdToPx. scroll-top, scroll-left and scroll-into-view are parked in the
 * view's PendingScroll while it is detached and run at once otherwise, with the static helpers
 * choosing a posted smooth scroll or an immediate jump from the view's animation flag.
 */
package com.evdavex.stable.scroll;

import android.view.View;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;
import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.util.StringUtils;

public class ScrollViewPropertyMapper extends ViewComponent<ScrollView2> {
    public ScrollViewPropertyMapper(ModuleContext page) {
        super(page);
    }

    @Override
    public void onBindView(ScrollView2 view, JsonMap props) {
        // Keys are applied in keySet order, so a scroll that depends on the animation flag sees
        // scroll-with-animation only if that key came first; with both scroll-x and scroll-y true,
        // the later key sets the mode.
        for (String prop : props.keySet()) {
            applyProperty(prop, props, view);
        }
    }

    private void applyEnableBackToTop(ScrollView2 view, JsonMap props) {
        // The enable-back-to-top value drives setRefreshing; the scrollToTop alias is read when
        // the kebab key is absent.
        Boolean refreshing = BooleanParser.parse(props.has("enable-back-to-top")
                ? props.opt("enable-back-to-top") : props.opt("scrollToTop"));
        if (refreshing != null) {
            view.setRefreshing(refreshing);
        }
    }

    private void applyUpperThreshold(ScrollView2 view, JsonMap props) {
        // The kebab-case key wins over upperThreshold when both are present, and a null result
        // leaves the threshold unchanged.
        Integer upperThreshold = props.has("upper-threshold")
                ? props.getInteger("upper-threshold") : props.getInteger("upperThreshold");
        if (upperThreshold != null) {
            view.setUpperThreshold(StyleResolver.fontIdToPx(upperThreshold));
        }
    }

    private void applyLowerThreshold(ScrollView2 view, JsonMap props) {
        // lower-threshold is converted with fontIdToPx; the kebab key wins when both spellings
        // are present.
        Integer upperThreshold = props.has("lower-threshold")
                ? props.getInteger("lower-threshold") : props.getInteger("lowerThreshold");
        if (upperThreshold != null) {
            view.setLowerThreshold(StyleResolver.fontIdToPx(upperThreshold));
        }
    }

    private void applyScrollEnabled(ScrollView2 view, JsonMap props) {
        Boolean scrollEnabled;
        // Same kebab-over-camel preference; only a non-null value changes touch scrolling.
        if (props.has("scroll-enabled")) {
            scrollEnabled = props.getBoolean("scroll-enabled");
        } else {
            scrollEnabled = props.getBoolean("scrollEnabled");
        }
        if (scrollEnabled != null && scrollEnabled != null) {
            view.setScrollEnabled(scrollEnabled);
        }
    }

    private void applyPagingEnabled(ScrollView2 view, JsonMap props) {
        // Only the kebab-case key is read, and a null parse result leaves paging unchanged.
        Boolean pagingEnabled = BooleanParser.parse(props.opt("paging-enabled"));
        if (pagingEnabled != null) {
            view.setPagingEnabled(pagingEnabled);
        }
    }

    private void applyScrollX(ScrollView2 view, JsonMap props) {
        Boolean scrollX;
        if (props.has("scroll-x")) {
            scrollX = props.getBoolean("scroll-x");
        } else {
            scrollX = props.getBoolean("scrollX");
        }
        // Only true switches to mode 0; false leaves the current mode, so turning scroll-x off
        // does not by itself change the scrolling direction.
        if (scrollX != null && scrollX) {
            view.setMode(0);
        }
    }

    private void applyScrollY(ScrollView2 view, JsonMap props) {
        Boolean scrollY;
        if (props.has("scroll-y")) {
            scrollY = props.getBoolean("scroll-y");
        } else {
            scrollY = props.getBoolean("scrollY");
        }

        // Only true sets mode 2; false leaves the mode as it is.
        if (scrollY != null && scrollY) {
            view.setMode(2);
        }
    }

    private void applyShowScrollbar(ScrollView2 view, JsonMap props) {
        // show-scrollbar goes to the scroller itself, while scrollXBar and scrollYBar below set
        // this view's own Android scrollbar flags.
        Boolean showScroll = props.getBoolean("show-scrollbar");
        if (showScroll != null) {
            view.setShowScrollbar(showScroll);
        }
    }

    private void applyScrollXBar(ScrollView2 view, JsonMap props) {
        Boolean scrollXBar = props.getBoolean("scrollXBar");
        if (scrollXBar != null) {
            view.setHorizontalScrollBarEnabled(scrollXBar);
        }
    }

    private void applyScrollYBar(ScrollView2 view, JsonMap props) {
        Boolean scrollYBar = props.getBoolean("scrollYBar");
        if (scrollYBar != null) {
            view.setVerticalScrollBarEnabled(scrollYBar);
        }
    }

    private void applyBounces(ScrollView2 view, JsonMap props) {
        // A missing bounces value counts as true, and ScrollView2 applies it only when isIdle() is
        // false.
        Boolean bounces = props.optBoolean("bounces", true);
        if (bounces != null) {
            view.setBounceEnabled(bounces);
        }
    }

    private void applyScrollWithAnimation(ScrollView2 view, JsonMap props) {
        Boolean scrollWithAnimation = BooleanParser.parse(props.opt("scroll-with-animation"));
        if (scrollWithAnimation != null) {
            view.setScrollWithAnimation(scrollWithAnimation);
        }
    }

    private void applyRefresherBackground(ScrollView2 view, JsonMap props) {
        String background = props.getString("refresher-background");
        if (background != null) {
            view.setRefresherBackground(ColorParser.parse(background, ColorParser.DEFAULT_COLOR));
        }
    }

    private void applyRefresherThreshold(ScrollView2 view, JsonMap props) {
        Integer threshold = props.getInteger("refresher-threshold");
        if (threshold != null) {
            // Converted to pixels like the other lengths before it reaches the header.
            view.setRefresherThreshold(StyleResolver.fontIdToPx(threshold));
        }
    }


    private void applyRefresherEnabled(ScrollView2 view, JsonMap props) {
        Boolean refresherEnabled = BooleanParser.parse(props.opt("refresher-enabled"));
        if (refresherEnabled != null) {
            view.setRefresherEnabled(refresherEnabled);
        }
    }

    private void applyRefresherTriggered(ScrollView2 view, JsonMap props) {
        Boolean refresherTriggered = BooleanParser.parse(props.opt("refresher-triggered"));
        if (refresherTriggered != null) {
            view.setRefreshing2(refresherTriggered);
        }
    }

    private void applyScrollIntoView(ScrollView2 view, JsonMap props) {
        String id = props.getString("scroll-into-view");
        // An empty id does nothing. While the view is detached, the id waits in PendingScroll and
        // applyPendingScroll scrolls to it after attach.
        if (!StringUtils.isEmpty(id)) {
            if (!view.isAttachedToWindow()) {
                view.setScrollIntoViewTarget(id);
            } else {
                scrollToView(view, id, view.isScrollWithAnimation());
            }
        }
    }

    private void applyScrollTop(ScrollView2 view, JsonMap props) {
        Integer scrollTop = props.getInteger("scroll-top");
        if (scrollTop != null) {
            // Converted before the attach check, so a parked top is already in pixels.
            int top = StyleResolver.fontIdToPx(scrollTop);
            if (!view.isAttachedToWindow()) {
                view.setPendingTop(top);
            } else {
                scrollVertically(view, top);
            }
        }
    }

    private void applyScrollLeft(ScrollView2 view, JsonMap props) {
        Integer scrollLeft = props.getInteger("scroll-left");
        if (scrollLeft != null) {
            int left = StyleResolver.fontIdToPx(scrollLeft);
            // Same detached-or-attached split as scroll-top, for the horizontal offset.
            if (!view.isAttachedToWindow()) {
                view.setPendingLeft(left);
                return;
            }
            scrollHorizontally(view, left);
        }
    }

    static void scrollHorizontally(ScrollView2 view, int scrollLeft) {
        // Animated scrolls are posted and run smoothly later; otherwise the view jumps now. The
        // vertical coordinate is passed as 0.
        if (view.isScrollWithAnimation()) {
            postScrollTo(view, scrollLeft, 0);
        } else {
            view.scrollToPosition(scrollLeft, 0);
        }
    }

    static void scrollVertically(ScrollView2 view, int scrollTop) {
        if (view.isScrollWithAnimation()) {
            postScrollTo(view, 0, scrollTop);
        } else {
            view.scrollToPosition(0, scrollTop);
        }
    }

    protected void applyProperty(String prop, JsonMap props, ScrollView2 view) {
        // Keys not listed fall through and are ignored. When a map carries both spellings, the
        // apply method runs once per key, each time with the kebab-case value.
        switch (prop) {
            case "enable-back-to-top":
            case "scrollToTop":
                applyEnableBackToTop(view, props);
                return;
            case "upper-threshold":
            case "upperThreshold":
                applyUpperThreshold(view, props);
                return;
            case "lower-threshold":
            case "lowerThreshold":
                applyLowerThreshold(view, props);
                return;
            case "scroll-x":
            case "scrollX":
                applyScrollX(view, props);
                return;
            case "scroll-y":
            case "scrollY":
                applyScrollY(view, props);
                return;
            case "scrollXBar":
                applyScrollXBar(view, props);
                return;
            case "scrollYBar":
                applyScrollYBar(view, props);
                return;
            case "scrollEnabled":
            case "scroll-enabled":
                applyScrollEnabled(view, props);
                return;
            case "paging-enabled":
                applyPagingEnabled(view, props);
                return;
            case "show-scrollbar":
                applyShowScrollbar(view, props);
                return;
            case "bounces":
                applyBounces(view, props);
                return;
            case "scroll-with-animation":
                applyScrollWithAnimation(view, props);
                return;
            case "scroll-into-view":
                applyScrollIntoView(view, props);
                return;
            case "scroll-top":
                applyScrollTop(view, props);
                return;
            case "scroll-left":
                applyScrollLeft(view, props);
                return;
            case "refresher-threshold":
                applyRefresherThreshold(view, props);
                return;
            case "refresher-enabled":
                applyRefresherEnabled(view, props);
                return;
            case "refresher-triggered":
                applyRefresherTriggered(view, props);
                return;
            case "refresher-background":
                applyRefresherBackground(view, props);
                return;


        }
    }

    private int getLeftOffset(View view) {
        // Sums getLeft up the parent chain until the parent is a ScrollContainer or null, giving
        // the position inside the scroller's content: a view at 10 in a row at 30 inside content
        // at 0 yields 40.
        View js = (View) view.getParent();
        int left = view.getLeft();
        if (js != null && !(js instanceof ScrollContainer)) {
            return left + getLeftOffset(js);
        } else {
            return left;
        }
    }

    private int getTopOffset(View view) {
        // Same walk as getLeftOffset, using getTop.
        View js = (View) view.getParent();
        int top = view.getTop();
        if (js != null && !(js instanceof ScrollContainer)) {
            return top + getTopOffset(js);
        } else {
            return top;
        }
    }

    void scrollToView(final ScrollView2 parent, final String id, boolean animation) {
        // When no view matches the id, nothing scrolls. Only one axis is used: the left offset
        // when isIdle() is true and the top offset otherwise, with the other coordinate staying 0.
        View view = findViewByName(id);
        int x = 0;
        int y = 0;
        if (view != null) {
            if (parent.isIdle()) {
                x = getLeftOffset(view);
            } else {
                y = getTopOffset(view);
            }
            if (animation) {
                postScrollTo(parent, x, y);
            } else {
                parent.scrollToPosition(x, y);
            }
        }
    }

    static void postScrollStart(ScrollView2 parent, int mode) {
        // Posted, so scrollByDirection runs later on the view's message queue.
        parent.post(new Runnable() {
            @Override
            public void run() {
                parent.scrollByDirection(mode);
            }
        });
    }

    static void postScrollTo(ScrollView2 parent, int x, int y) {
        // Posted, so the smooth scroll runs later on the view's message queue, after work already
        // queued there.
        parent.post(new Runnable() {
            @Override
            public void run() {
                parent.setScrollPosition(x, y);
            }
        });
    }

    /**
     * Read from the page on every call; recreateScroller calls both getters each time it builds a
     * scroller.
     */
    int getScrollDeceleration() {
        return getPage().getScrollDeceleration();
    }

    int getOverScrollMode() {
        return getPage().getOverScrollMode();
    }

    @Override
    public Object getProperty(ScrollView2 view, String key) {
        // scrollTop and scrollLeft report the current offset through convertInt, and the axis not
        // being scrolled reads 0. Other keys go to the superclass.
        switch (key) {
            case "scrollTop":
                return StyleResolver.convertInt(view.getScrollRangeY());
            case "scrollLeft":
                return StyleResolver.convertInt(view.getScrollRangeX());
        }
        return super.getProperty(view, key);
    }
}
