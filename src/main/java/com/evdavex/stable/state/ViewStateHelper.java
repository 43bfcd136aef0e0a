package com.evdavex.stable.state;

import android.view.View;

import com.evdavex.stable.R;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.ComponentFactory;
import com.evdavex.stable.registry.ObjectStore;
import com.evdavex.stable.style.ViewStyleApplier;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Applies a view's state rule when the view enters the state (pressed, focused, disabled...) and
 * puts the values it replaced back when the view leaves it. The values a view had are those
 * style.ViewStyleApplier last applied, kept under R.id.tag_applied_style; a property the view never
 * set goes back to its initial value.
 */
public class ViewStateHelper {

    private static final Map<String, String> INITIAL = new HashMap<>();

    static {
        INITIAL.put("opacity", "1");
        INITIAL.put("backgroundColor", "transparent");
    }

    /** Views whose state styles are being applied, whose values are not their own. */
    private static final Set<View> applying = new HashSet<>();

    public static boolean isApplyingState(View view) {
        return applying.contains(view);
    }

    public static void setState(ModuleContext context, View view, boolean enter, int stateId) {
        ViewStates.StateItem state = ViewStates.findState(stateId);
        if (state == null) return;
        ViewStateWriter.StateStyle style = ViewStateWriter.getStateStyle(view, state);
        if (style == null || style.declarations == null) return;
        if (enter) {
            if (style.replaced != null) return;
            Object tag = view.getTag(R.id.tag_applied_style);
            JsonMap own = tag instanceof JsonMap ? (JsonMap) tag : null;
            style.replaced = new JsonMap();
            for (String key : style.declarations.keySet()) {
                Object value = own != null ? own.getValue(key) : null;
                if (value == null) {
                    value = INITIAL.get(key);
                }
                if (value != null) {
                    style.replaced.setValue(key, value);
                }
            }
            apply(context, view, style.declarations.clone());
        } else if (style.replaced != null) {
            JsonMap replaced = style.replaced;
            style.replaced = null;
            if (!replaced.hasNoEntries()) {
                apply(context, view, replaced);
            }
        }
    }

    /**
     * Through the view's component when it has one, so text properties reach it too.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void apply(ModuleContext context, View view, JsonMap attrs) {
        applying.add(view);
        try {
            ObjectStore store = context.getObjectStore();
            String type = store != null ? store.typeNameOf(view) : null;
            ComponentFactory factory = type != null ? context.getOperatorRegistry().find(type) : null;
            if (factory != null) {
                factory.applyAttributes(store.nameOf(view), view, attrs);
            } else {
                new ViewStyleApplier(context).apply(view, attrs);
            }
        } finally {
            applying.remove(view);
        }
    }
}
