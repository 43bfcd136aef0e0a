/*
 * Creates "refresh" views, shares one attribute parser across all of them, and wires the script
 * events statechange and pulling. Registering either event attaches a RefreshListener to the
 * view's callback slot the first time. That listener turns view callbacks into script calls on the
 * dispatcher taken from the host's object store. Removing an event only clears its flag; the
 * listener stays attached to the view.
 */
package com.evdavex.stable.refresh;

import com.evdavex.stable.bridge.EventData;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.view.ViewComponent2;

//<refresh onStatechange= onPulling=>
//function(e, state: normal|dragging|refreshing/distance)

public class RefreshFactory extends ViewComponent2<RefreshHeaderView> {

    /**
     * One instance is returned for every view, which works because the parser keeps no per-view
     * fields.
     */
    private final RefreshAttrParser attrParser;

    public RefreshFactory(ModuleContext mContext) {
        super(mContext);
        attrParser = new RefreshAttrParser(mContext);
    }

    @Override
    public RefreshAttrParser getAccessor(RefreshHeaderView target) {
        return attrParser;
    }

    @Override
    public RefreshHeaderView createView(JsonMap attrs) {
        // attrs is not read; the single-argument constructor makes a header view (type 0).
        return new RefreshHeaderView(getHost());
    }

    /**
     * id and e are unused; only the flag on the view's listener changes, and the listener is
     * created if it is missing.
     */
    private void handleStateChange(String id, RefreshHeaderView header, String e, boolean add) {
        getListener(header).setStateEnabled(add);
    }

    private void handlePulling(String id, RefreshHeaderView header, String e, boolean add) {
        getListener(header).setPullEnabled(add);
    }


    @Override
    public void handleCustomAttr(String id, RefreshHeaderView header, String e, boolean add) {
        // Any other event name is passed to the superclass.
        if("statechange".equals(e)) {
            handleStateChange(id, header, e, add);
        } else if("pulling".equals(e)) {
            handlePulling(id, header, e, add);
        } else {
            super.handleCustomAttr(id, header, e, add);
        }
    }

    /**
     * Per-view bridge to script. One EventData is reused and cleared before each dispatch, so keys
     * from an earlier event never carry over.
     */
    class RefreshListener implements RefreshCallback{
        boolean stateEnabled;
        boolean pullEnabled;
        ScriptObject dispatcher;
        EventData params;
        RefreshListener(ScriptObject dispatcher) {
            this.dispatcher = dispatcher;
            params = new EventData();
        }

        void setStateEnabled(boolean enabled) {
            stateEnabled = enabled;
        }

        void setPullEnabled(boolean enabled) {
            pullEnabled = enabled;
        }

        /**
         * Sends nothing to the script.
         */
        @Override
        public void onForceRefresh() {
        }

        @Override
        public void onStateChanged(int state) {
            if(stateEnabled && dispatcher != null) {
                params.clear();
                // Any state other than 0 is reported as dragging, e.g. 1 gives "dragging";
                // "refreshing" is sent only by onRefreshing.
                params.put("state", state == 0 ? "normal" : "dragging");
                dispatcher.invokeFunction("statechange", params);
            }
        }

        @Override
        public void onRefreshing() {
            if(stateEnabled && dispatcher != null) {
                params.clear();
                params.put("state", "refreshing");
                dispatcher.invokeFunction("statechange", params);
            }
        }

        @Override
        public void onRelease() {
            // A release is always reported to the script as "normal".
            if(stateEnabled && dispatcher != null) {
                params.clear();
                params.put("state", "normal");
                dispatcher.invokeFunction("statechange", params);
            }
        }

        @Override
        public void onPullDistance(int exactDistance) {
            if(pullEnabled && dispatcher != null) {
                params.clear();
                // The sign is dropped, so -120 and 120 both become 120 before conversion with
                // convertInt.
                params.put("distance", StyleResolver.convertInt(Math.abs(exactDistance)));
                dispatcher.invokeFunction("pulling", params);
            }
        }

    }

    /**
     * Any callback already on the view must be a RefreshListener for this cast to succeed. The
     * first call creates a listener bound to the view's script object and stores it on the view;
     * later calls reuse it.
     */
    private RefreshListener getListener(RefreshHeaderView header) {
        RefreshListener l = (RefreshListener) header.getCallback();
        if(l == null) {
            l = new RefreshListener(getHost().getObjectStore().typeOf(header));
            header.setCallback(l);
        }
        return l;
    }

    @Override
    public String getName() {
        return "refresh";
    }
}
