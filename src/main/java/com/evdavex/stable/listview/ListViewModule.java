/*
 * Registers the list-view component. It creates ListComponent instances, leaves property handling
 * to one shared ListViewManager, and runs the script commands named in COMMAND_NAMES through
 * handleCustomMethod. Event toggles arrive in handleCustomAttr and switch notifications on the
 * list's ScrollDispatcher or RefresherState, creating either on the view when it is missing. A
 * load may be postponed through loadDeferred while compatibility flags are set.
 */
package com.evdavex.stable.listview;

import com.evdavex.stable.prefs.CompatFlags;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.scroll.RefresherState;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;

import java.util.List;

public class ListViewModule extends ViewComponent2<ListComponent> {
    /**
     * Passed to buildJsMethodProxy as the callable names. Each one has a case in
     * handleCustomMethod.
     */
    private static String[] COMMAND_NAMES = new String[]{"load", "insert", "delete", "reveal", "update", "scrollTo"};
    private final ListViewManager manager;

    public ListViewModule(ModuleContext context) {
        super(context);
        this.manager = new ListViewManager(context);
    }

    private void handleScrollTo(ListComponent view, JsonMap props) {
        // The index is used directly as an adapter position, with no header offset. Gravity 0
        // makes scrollToIndexAligned always smooth-scroll.
        view.scrollToIndexAligned(props.getInteger("index"), 0, Integer.MIN_VALUE, true);
    }

    private void handleScrollToPosition(ListComponent view, JsonMap props) {
        // Three forms are accepted: position upper or lower, then index with an optional behavior,
        // then plain x and y. A non-empty position other than upper or lower does nothing.
        // animated defaults to true.
        String position = props.getString("position");
        boolean animated = props.getBoolean("animated", true);
        if (!StringUtils.isEmpty(position)) {
            switch (position) {
                case "upper":
                    view.scrollToFirst(animated);
                    return;
                case "lower":
                    view.scrollToLast(animated);
                    return;
            }

        } else {
            Integer index = props.getInteger("index");
            if (index != null) {
                String behavior = props.getString("behavior");
                int gravity = this.parseGravity(behavior);
                // Here the index is a data index; scrollToIndexWithOffset adds the header count.
                view.scrollToIndexWithOffset(index, gravity, animated);
            } else {
                // x and y default to 0 and are converted to pixels before the absolute scroll.
                view.scrollToOffset((int) StyleResolver.floatToPx(props.getFloat("x", 0.0F)), (int) StyleResolver.floatToPx(props.getFloat("y", 0.0F)), animated);
            }

        }
    }

    private void handleUpdate(ListComponent view, JsonMap props) {
        Integer index = props.getInteger("index");
        Object item = props.getObject("item");
        // With both index and item, the one cell is replaced; otherwise the count form refreshes a
        // range.
        if (index != null && item != null) {
            view.updateCell(index, item);
        } else {
            int count = (Integer) props.getInteger("count");
            if (index == null) {
                return;
            }

            view.updateRange(index, count);
        }

    }

    @Override
    public ListViewManager getAccessor(ListComponent view) {
        return this.manager;
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.buildJsMethodProxy(COMMAND_NAMES);
    }

    private void handleLoad(ListComponent view, JsonMap props) {
        List list = props.getList("data", (Class) null);
        if (list != null) {
            // When CompatFlags.isForced() is set, the load goes through loadDeferred instead of
            // appending at once.
            if (!CompatFlags.isForced()) {
                view.appendCells(list);
            } else {
                this.loadDeferred(view, list);
            }

        }
    }

    private void setScrollNotify(ListComponent view, boolean enabled) {
        this.getOrCreateScrollHelper(view).setScrollEventsEnabled(enabled);
    }

    /**
     * Maps behavior names to the gravity values that scrollToIndexAligned switches on. Null or an
     * unknown name gives 0; for example, "center" gives 17.
     */
    private int parseGravity(String value) {
        if (value == null) {
            return 0;
        } else {
            byte index = -1;
            // The hash only narrows the choice; equals confirms it, so a colliding string still
            // ends at the default.
            switch (value.hashCode()) {
                case -1383228885:
                    if (value.equals("bottom")) {
                        index = 0;
                    }
                    break;
                case -1364013995:
                    if (value.equals("center")) {
                        index = 1;
                    }
                    break;
                case 115029:
                    if (value.equals("top")) {
                        index = 2;
                    }
                    break;
            }
            switch (index) {
                case 0:
                    return 80;
                case 1:
                    return 17;
                case 2:
                    return 48;
                default:
                    return 0;
            }
        }
    }

    @Override
    public void handleCustomAttr(String key, ListComponent view, String event, boolean enabled) {
        // Passing false for itemclick clears the item callback. Events not listed here go to the
        // base class.
        switch (event) {
            case "itemclick":
                this.setItemClickListener(view, enabled);
                return;
            case "scroll":
                this.setScrollNotify(view, enabled);
                return;
            case "refresherrefresh":
                this.setRefresherEnabledNotify(view, enabled);
                return;
            case "refresherrestore":
                this.setRefresherRestoreNotify(view, enabled);
                return;
            case "scrolltolower":
                this.setScrollToLowerNotify(view, enabled);
                return;
            case "scrolltoupper":
                this.setScrollToUpperNotify(view, enabled);
                return;
            default:
                super.handleCustomAttr(key, view, event, enabled);
        }
    }

    @Override
    public ListComponent createView(JsonMap props) {
        return new ListComponent(this.getHost());
    }

    private void handleInsert(ListComponent view, JsonMap props) {
        // With no index, Integer.MIN_VALUE is passed on to insertItems.
        Integer index = props.getInteger("index", Integer.MIN_VALUE);
        List list = props.getList("data", (Class) null);
        if (list != null) {
            view.insertCells(index, list);
        }

    }

    private void setRefresherEnabledNotify(ListComponent view, boolean enabled) {
        this.getOrCreateStateHandler(view).setRefreshEnabled(enabled);
    }

    private void setRefresherRestoreNotify(ListComponent view, boolean enabled) {
        this.getOrCreateStateHandler(view).setRestoreEnabled(enabled);
    }

    private ScrollDispatcher getOrCreateScrollHelper(ListComponent view) {
        // init already installs a dispatcher, so a new one is made only after it has been cleared.
        ScrollDispatcher helper = view.getScrollHelper();
        if (helper == null) {
            helper = new ScrollDispatcher(this.getHost(), view);
            view.setScrollHelper(helper);
        }

        return helper;
    }

    private void setScrollToUpperNotify(ListComponent view, boolean enabled) {
        this.getOrCreateScrollHelper(view).setUpperEdgeEnabled(enabled);
    }

    private void setScrollToLowerNotify(ListComponent view, boolean enabled) {
        this.getOrCreateScrollHelper(view).setLowerEdgeEnabled(enabled);
    }

    @Override
    public Object handleCustomMethod(ListComponent view, String method, JsonMap props, JsEmitter emitter) {
        switch (method) {
            case "load":
                this.handleLoad(view, props);
                break;
            case "insert":
                this.handleInsert(view, props);
                break;
            case "delete":
                this.handleDelete(view, props);
                break;
            case "update":
                this.handleUpdate(view, props);
                break;
            case "scrollTo":
                this.handleScrollToPosition(view, props);
                break;
            case "reveal":
                this.handleScrollTo(view, props);
        }

        // Every command returns null to the caller.
        return null;
    }

    private void loadDeferred(final ListComponent view, final List list) {
        // Re-posts itself every 10 ms while CompatFlags.isEnabled() holds, keeping the view and
        // list until the flag clears and the items are appended.
        if (CompatFlags.isEnabled()) {
            this.getHost().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ListViewModule.this.loadDeferred(view, list);
                }
            }, 10L);
        } else {
            view.appendCells(list);
        }

    }

    /**
     * The indexs key, spelled as shown, takes priority. Without it a single index is required; a
     * missing count removes that one item.
     */
    private void handleDelete(ListComponent view, JsonMap props) {
        // Read as a list of Integer.
        List indexes = props.getList("indexs", Integer.class);
        if (indexes != null) {
            view.removeCells(indexes);
        } else {
            Integer index = props.getInteger("index");
            // Without a count, the one item at index goes.
            Integer count = props.getInteger("count", 0);
            if (index == null) {
                return;
            }

            view.deleteRange(index, count);
        }

    }

    private void setItemClickListener(ListComponent view, boolean enabled) {
        if (enabled) {
            // A new listener is installed on each enable and replaces any earlier one.
            view.setItemCallback(new ListItemListener(this.getHost(), view));
        } else {
            view.setItemCallback((ItemListener) null);
        }

    }

    private RefresherState getOrCreateStateHandler(ListComponent view) {
        // Created on first need and shared by the refresh and restore toggles, and by
        // ListComponent's header and footer callbacks.
        RefresherState state = view.getStateListener();
        if (state == null) {
            state = new RefresherState(this.getHost(), view);
            view.setStateListener(state);
        }

        return state;
    }

    @Override
    public String getName() {
        return "list-view";
    }
}
