/*
 * Base for components that build one kind of View and connect it to the host ModuleContext. create
 * makes and tags the view, and bindView wires touch and focus listeners and then applies default
 * plus stylesheet attributes. bindProperty turns bind expressions, touch events and resize into
 * listeners. Per-view listeners live in the host's listener registry under the view's key, while
 * views and their script state are looked up in the host's ObjectStore, so both stores must
 * already hold that key. detachView undoes this work, children first and the view's own entries
 * last. Subclasses supply createView and may extend the protected hooks, which do nothing by
 * default.
 */
package com.evdavex.stable.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.bridge.ClickBinder;
import com.evdavex.stable.bridge.FocusTracker;
import com.evdavex.stable.bridge.LayoutResizeListener;
import com.evdavex.stable.bridge.ListenerList;
import com.evdavex.stable.bridge.TouchListener;
import com.evdavex.stable.bridge.TouchTracker;
import com.evdavex.stable.event.EventFilter;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.registry.AttributeBinder;
import com.evdavex.stable.registry.MultiMap;
import com.evdavex.stable.registry.ObjectStore;
import com.evdavex.stable.style.ViewStyleApplier;
import com.evdavex.stable.style.ViewTags;
import com.evdavex.stable.textstyle.StyleResult;

public abstract class ViewComponent2<T extends View> extends AttributeBinder<T> {
    /**
     * These five names are the ones the EventFilter treats as touch events in bindProperty.
     */
    private static final String[] eventNames = {"touchstart", "touchmove", "touchend", "touchcancel",
            "longpress"};

    private final ModuleContext host;
    /**
     * Applies the attributes it recognises and returns the rest, which applyAttributes forwards to
     * the accessor.
     */
    private ViewStyleApplier gestureTracker;
    private final EventFilter eventFilter;

    public ViewComponent2(ModuleContext host) {
        this.host = host;
        this.gestureTracker = new ViewStyleApplier(host);
        this.eventFilter = new EventFilter(eventNames);
    }

    private void unbindResize(String key) {
        View v = findView(key);
        // Detaches the same LayoutResizeListener instance that bindResize stored under this key.
        v.removeOnLayoutChangeListener(getEventCenter().take(key, LayoutResizeListener.class));
    }

    private void unbindLongPress(String key) {
        TouchListener listener = findAttached(key, TouchListener.class);
        // Removes every TouchTracker from the key's TouchListener; the TouchListener itself stays
        // in place for plain touches.
        listener.removeAll(TouchTracker.class);
    }

    public final ScriptObject getNodeState(String key) {
        return getViewFinder().getType(key);
    }

    public final View findView(String key) {
        return getViewFinder().getObject(key, View.class);
    }

    public final MultiMap getEventCenter() {
        return host.getListenerRegistry();
    }

    public final ObjectStore getViewFinder() {
        return host.getObjectStore();
    }

    public final ModuleContext getHost() {
        return host;
    }

    public final ScriptObject getStateOf(View view) {
        return getViewFinder().typeOf(view);
    }

    public final Context getContext() {
        return host.getContext();
    }

    private void bindTouch(String key, View view) {
        // A fresh TouchListener is registered under the key so bindLongPress and bind expressions
        // can later find it through findAttached. The host's shared FocusTracker serves both touch
        // and focus changes.
        TouchListener touchListener = new TouchListener();
        getEventCenter().add(key, touchListener);
        FocusTracker focusTracker = host.getFocusTracker();
        touchListener.setFocusTracker(focusTracker);
        view.setOnTouchListener(touchListener);
        view.setOnFocusChangeListener(focusTracker);
    }

    private void bindLongPress(String key) {
        ListenerList touchListener = findAttached(key, TouchListener.class);
        // Keeps at most one TouchTracker per view, so repeated touch-event binds reuse the
        // existing one.
        if (!touchListener.hasListener(TouchTracker.class)) {
            touchListener.add(new TouchTracker(host, findView(key)));
        }
    }

    private void bindResize(String key) {
        LayoutResizeListener resizeListener = new LayoutResizeListener(host);
        View v = findView(key);

        v.addOnLayoutChangeListener(resizeListener);
        getEventCenter().add(key, resizeListener);
    }

    public final <E> E findAttached(String key, Class<E> type) {
        return getEventCenter().get(key, type);
    }

    private void detachChildren(ViewGroup viewGroup) {
        // Walking from the last index down keeps the indices of children not yet visited valid if
        // a child's detach removes it from this group. Children without a registered type name are
        // skipped.
        for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
            View child = viewGroup.getChildAt(i);

            String childType = getViewFinder().typeNameOf(child);
            if (childType != null) {
                host.getOperatorRegistry().find(childType).detachView(child);
            }
        }
    }

    private Object getBoundingRect(View view) {
        return ViewTags.getVisibleBounds(view);
    }

    @Override
    public final T create(String name, JsonMap options) {
        T v = createView(options);
        ViewTags.setViewTag(v, this.getName());
        return v;
    }

    @Override
    public void bindView(String key, T target) {
        if (target == null) {
            return;
        }
        // Touch binding happens first and runs even when there are no attributes to apply.
        bindTouch(key, target);

        // Subclass defaults, which may be null, form the base, and matching stylesheet attributes
        // are merged into them. An empty map is created when there are no defaults, and attributes
        // are applied only if either source produced a map.
        JsonMap options = createDefaultOptions();
        StyleResult result = host.getStyleSheet().resolve(target);
        if (result != null) {
            JsonMap styleOptions = result.getStyleAttributes();

            if (options == null) {
                options = new JsonMap();
            }

            options.merge(styleOptions);
        }

        if (options != null) {
            applyAttributes(key, target, options);
        }
    }

    @Override
    public void applyAttributes(String name, final T view, JsonMap options) {
        JsonMap skippedAttributes = this.gestureTracker.apply(view, options);
        // The accessor runs only when something is left over; a null or empty remainder means the
        // applier handled every attribute.
        if (skippedAttributes != null && !skippedAttributes.hasNoEntries()) {
            Accessor<T> accessor = getAccessor(view);
            if (accessor != null) {
                accessor.onBindView(view, skippedAttributes);
            }
        }
    }

    @Override
    public final Object getProperty(T target, String key) {
        // The "bridge-object" key is answered by getBridgeObject before any accessor is consulted.
        // Without an accessor, every other key gives null.
        if ("bridge-object".equals(key)) {
            return getBridgeObject();
        }

        Accessor<T> accessor = getAccessor(target);
        if (accessor != null) {
            return accessor.getProperty(target, key);
        }

        return null;
    }

    @Override
    public final Object callMethod(T view, String methodName, JsonMap params, JsEmitter callback) {
        switch (methodName) {
            // getBoundingClientRect is handled here for every component. Any other method name
            // goes to handleCustomMethod, which returns null unless overridden.
            case "getBoundingClientRect":
                return getBoundingRect(view);
            default:
                return handleCustomMethod(view, methodName, params, callback);
        }
    }

    @Override
    public final void bindProperty(String key, T v, String k, boolean b) {
        // Four cases are checked in order: a bind expression in k, a touch event name, "resize",
        // and anything else, which goes to handleCustomAttr. The flag b says whether to bind or
        // unbind.
        if (ViewUtils.isBindExpression(k)) {
            // For a bind expression, the click state comes from the view named by the base of v's
            // unique tag. It falls back to v itself when there is no tag or no view with that
            // name.
            String name = ViewUtils.getUniqueTag(v);
            View target = null;
            if (name != null) {
                target = findView(ViewUtils.getBaseName(name));
            }
            if (target == null) {
                target = v;
            }

            ScriptObject state = getStateOf(target);
            // The TouchListener is looked up by the state's name, so bindTouch must already have
            // run for that view.
            ClickBinder.bindClick(v, k, b, state, findAttached(state.getName(), TouchListener.class));
        } else if (eventFilter.isTouchEvent(k)) {
            if (eventFilter.shouldBind(k, b)) {
                bindLongPress(key);

                // Binding also marks v clickable, and unbinding leaves it clickable.
                v.setClickable(true);
            } else if (eventFilter.shouldUnbind(k, b, getNodeState(key))) {
                unbindLongPress(key);
            }
        } else if (k.equals("resize")) {
            if (b) {
                bindResize(key);
            } else {
                unbindResize(key);
            }
        } else {
            handleCustomAttr(key, v, k, b);
        }
    }

    @Override
    public void detachView(T view) {
        if (view != null) {
            // Children are detached first through their own components, then the view is removed
            // from its parent, and finally its ObjectStore entry and every listener under its name
            // are dropped. A view with no stored name is only removed from its parent.
            if (view instanceof ViewGroup) {
                detachChildren((ViewGroup) view);
            }

            ViewGroup viewGroup = (ViewGroup) view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(view);
            }

            String viewName = getViewFinder().nameOf(view);
            if (viewName != null) {
                getViewFinder().remove(viewName);
                getEventCenter().removeAll(viewName);
            }
        }
    }

    /**
     * Returning null means there are no default attributes, so bindView uses only stylesheet
     * attributes.
     */
    protected JsonMap createDefaultOptions() {
        return null;
    }

    protected abstract T createView(JsonMap options);

    protected Object getBridgeObject() {
        return null;
    }

    protected Object handleCustomMethod(T view, String methodName, JsonMap params, JsEmitter callback) {
        return null;
    }

    protected void handleCustomAttr(String key, T v, String k, boolean b) {
    }
}
