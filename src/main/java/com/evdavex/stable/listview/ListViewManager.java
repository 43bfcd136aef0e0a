/*
 * Applies script-facing properties to a ListComponent and reads some of them back. onBindView
 * walks every key of the incoming map, and applyProperty sends each key to a helper. Keys with two
 * spellings share a helper that prefers the dashed form when both are present. A helper whose
 * value reads as null leaves the view as it is. getProperty answers visible indexes and scroll
 * offsets from ListComponent's getters and hands other names to the base class.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;

import java.util.Arrays;

public class ListViewManager extends ViewComponent<ListComponent> {

    private void applyBounces(ListComponent listComp, JsonMap props) {
        Boolean bounces = props.getBoolean("bounces");
        // A null value means the key gave no boolean, so the current setting stays.
        if (bounces != null) {
            listComp.setBounces(bounces);
        }

    }

    private Object getLastVisibleIndexes(ListComponent view) {
        // Arrays.asList over an int[][] yields a one-element list whose element is the int array
        // itself, not a list of ints. For example, positions {4} become a list of size 1 holding
        // int[]{4}.
        return Arrays.asList(new int[][]{view.getLastVisiblePositions()});
    }

    private void applyCellType(ListComponent view, JsonMap props) {
        String type;
        // Both spellings route here, and the dashed one wins when both exist.
        if (props.contains("cell-type-key")) {
            type = props.getString("cell-type-key");
        } else {
            type = props.getString("cellTypeKey");
        }
        if (type != null) {
            view.setCellType(type);
        }

    }

    @Override
    public void onBindView(ListComponent view, JsonMap props) {
        // Props are applied in keySet iteration order. scroll-top and scroll-left read the
        // animation flag as it stands when they run, so a scroll-with-animation in the same map
        // affects them only if it was applied first.
        for (String key : props.keySet()) {
            applyProperty(key, props, view);
        }

    }

    protected void applyProperty(String key, JsonMap props, ListComponent view) {
        // Unknown keys are ignored. When both spellings of a pair are present, the helper runs
        // once per spelling and reads the dashed value each time.
        switch (key) {
            case "cell-type-key":
                this.applyCellType(view, props);
                break;
            case "scrollEnabled":
                this.applyScrollEnabled(view, props);
                break;
            case "scroll-x":
                this.applyScrollX(view, props);
                break;
            case "scroll-y":
                this.applyScrollY(view, props);
                break;
            case "show-scrollbar":
                this.applyShowScrollbar(view, props);
                break;
            case "scroll-top":
                this.applyScrollTop(view, props);
                break;
            case "bounces":
                this.applyBounces(view, props);
                break;
            case "scroll-with-animation":
                this.applyScrollWithAnimation(view, props);
                break;
            case "refresher-background":
                this.applyRefresherBackground(view, props);
                break;
            case "scrollToTop":
            case "enable-back-to-top":
                this.applyEnableBackToTop(view, props);
                break;
            case "scroll-into-view":
                this.applyScrollIntoView(view, props);
                break;
            case "refresher-threshold":
                this.applyRefresherThreshold(view, props);
                break;
            case "scroll-left":
                this.applyScrollLeft(view, props);
                break;
            case "upper-threshold":
            case "upperThreshold":
                this.applyUpperThreshold(view, props);
                break;
            case "cellTypeKey":
                this.applyCellType(view, props);
                break;
            case "lower-threshold":
            case "lowerThreshold":
                this.applyLowerThreshold(view, props);
                break;
            case "refresher-enabled":
                this.applyRefresherEnabled(view, props);
                break;
            case "refresher-triggered":
                this.applyRefresherTriggered(view, props);
                break;
            case "scrollX":
                this.applyScrollX(view, props);
                break;
            case "scrollY":
                this.applyScrollY(view, props);
                break;
            case "scroll-enabled":
                this.applyScrollEnabled(view, props);
        }

    }

    /**
     * The dashed key wins when both spellings are present.
     */
    private void applyEnableBackToTop(ListComponent view, JsonMap props) {
        Boolean enabled = props.contains("enable-back-to-top")
                ? props.getBoolean("enable-back-to-top") : props.getBoolean("scrollToTop");
        if (enabled != null) {
            // The flag drives setRefreshing, the same refreshing state that
            // ListComponent.onScrollToTop checks.
            view.setRefreshing(enabled);
        }

    }

    private void applyLowerThreshold(ListComponent view, JsonMap props) {
        Integer threshold = props.contains("lower-threshold")
                ? props.getInteger("lower-threshold") : props.getInteger("lowerThreshold");
        if (threshold != null) {
            view.setLowerThreshold(threshold);
        }

    }

    private void applyRefresherBackground(ListComponent view, JsonMap props) {
        String color = props.getString("refresher-background");
        if (color != null) {
            // ColorParser.DEFAULT_COLOR is passed as the fallback for the parse.
            view.setRefresherBackground(ColorParser.parse(color, ColorParser.DEFAULT_COLOR));
        }
    }

    private void applyRefresherEnabled(ListComponent view, JsonMap props) {
        Boolean enabled = props.getBoolean("refresher-enabled");
        if (enabled != null) {
            view.setRefresherEnabled(enabled);
        }
    }

    private void applyRefresherThreshold(ListComponent view, JsonMap props) {
        Integer threshold = props.getInteger("refresher-threshold");
        if (threshold != null) {
            // The threshold goes through fontIdToPx before it reaches the header, so the script
            // value is not taken as pixels.
            view.setRefresherThreshold(StyleResolver.fontIdToPx(threshold));
        }

    }

    private void applyRefresherTriggered(ListComponent view, JsonMap props) {
        Boolean triggered = props.getBoolean("refresher-triggered");
        if (triggered != null) {
            view.setRefresherTriggered(triggered);
        }
    }

    private void applyScrollEnabled(ListComponent view, JsonMap props) {
        Boolean enabled;
        if (props.contains("scroll-enabled")) {
            enabled = props.getBoolean("scroll-enabled");
        } else {
            enabled = props.getBoolean("scrollEnabled");
        }

        if (enabled != null) {
            if (enabled != null) {
                view.setScrollEnabled(enabled);
            }

        }
    }

    private void applyScrollIntoView(ListComponent view, JsonMap props) {
        String target = props.getString("scroll-into-view");
        if (!StringUtils.isEmpty(target)) {
            this.findViewByName(target);
        }

    }

    private void applyScrollLeft(ListComponent view, JsonMap props) {
        Integer left = props.getInteger("scroll-left");
        if (left != null) {
            // scrollToOffset treats its arguments as absolute, so y = 0 also drives the vertical
            // position to 0. With a tracked Y of 200, dy becomes -200.
            int x = StyleResolver.fontIdToPx(left);
            boolean animated = view.isScrollWithAnimation();
            view.scrollToOffset(x, 0, animated);
        }

    }

    private void applyScrollTop(ListComponent view, JsonMap props) {
        Integer top = props.getInteger("scroll-top");
        if (top != null) {
            // x = 0 is absolute too, so any tracked horizontal offset is scrolled back to 0.
            int y = StyleResolver.fontIdToPx(top);
            boolean animated = view.isScrollWithAnimation();
            view.scrollToOffset(0, y, animated);
        }

    }

    private void applyScrollWithAnimation(ListComponent view, JsonMap props) {
        Boolean animated = props.getBoolean("scroll-with-animation");
        if (animated != null) {
            view.setScrollWithAnimation(animated);
        }

    }

    private void applyScrollX(ListComponent view, JsonMap props) {
        Boolean scrollX;
        if (props.contains("scroll-x")) {
            scrollX = props.getBoolean("scroll-x");
        } else {
            scrollX = props.getBoolean("scrollX");
        }

        if (scrollX != null) {
            if (scrollX) {
                // Only true acts; false leaves the current mode unchanged. scroll-y behaves the
                // same with mode 2.
                view.setMode(0);
            }

        }
    }

    private void applyScrollY(ListComponent view, JsonMap props) {
        Boolean scrollY;
        if (props.contains("scroll-y")) {
            scrollY = props.getBoolean("scroll-y");
        } else {
            scrollY = props.getBoolean("scrollY");
        }

        if (scrollY != null) {
            if (scrollY) {
                view.setMode(2);
            }

        }
    }

    private void applyShowScrollbar(ListComponent view, JsonMap props) {
        Boolean visible = props.getBoolean("show-scrollbar");
        if (visible == null) {
            return;
        }
        view.setScrollBarVisible(visible);
    }

    private void applyUpperThreshold(ListComponent view, JsonMap props) {
        Integer threshold = props.contains("upper-threshold")
                ? props.getInteger("upper-threshold") : props.getInteger("upperThreshold");
        if (threshold != null) {
            view.setUpperThreshold(threshold);
        }

    }

    public ListViewManager(ModuleContext context) {
        super(context);
    }

    @Override
    public Object getProperty(ListComponent view, String name) {
        switch (name) {
            case "lastVisibleIndex":
                return this.getLastVisibleIndexes(view);
            case "scrollLeft":
                // Going by ListComponent's getters, scrollLeft is nonzero only while isIdle() is
                // true and scrollTop only while it is false.
                return StyleResolver.convertInt(view.getScrollOffsetX());
            case "scrollTop":
                return StyleResolver.convertInt(view.getScrollOffsetY());
            case "firstVisibleIndex":
                return this.getFirstVisibleIndexes(view);
            default:
                return super.getProperty(view, name);
        }
    }

    private Object getFirstVisibleIndexes(ListComponent view) {
        return Arrays.asList(new int[][]{view.getFirstVisiblePositions()});
    }
}
