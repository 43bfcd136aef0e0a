/*
 * Applies an element's attribute map to its Android view, handling element-level keys itself and
 * passing style properties through a chain of style handlers. apply treats a "parent" key alone by
 * moving the view in the hierarchy. Otherwise it dispatches each key, with class, id and style
 * moved to the end, and several dispatches call apply again on attribute maps looked up in the
 * StyleResolver. The resulting map is recorded on the view's applied-style tag and then fed
 * through the handlers in order, each receiving what the one before left. Looked-up rules also
 * carry per-state attributes, which are written through ViewStateWriter.
 */
package com.evdavex.stable.style;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evdavex.stable.R;
import com.evdavex.stable.container.ComponentHost;
import com.evdavex.stable.container.EventDispatcher;
import com.evdavex.stable.container.PagerProvider;
import com.evdavex.stable.container.Pinned;
import com.evdavex.stable.container.Recyclable;
import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.state.ViewStateHelper;
import com.evdavex.stable.state.ViewStateWriter;
import com.evdavex.stable.state.ViewStates;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.textstyle.StyleResult;
import com.evdavex.stable.textstyle.ValueParser;
import com.evdavex.stable.traversal.ViewTraversal;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ComponentState;
import com.evdavex.stable.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Html元素的视图处理器
 */
public class ViewStyleApplier extends StyleBase {

    /**
     * Used by apply in list order; each handler receives only the entries the previous one
     * returned.
     */
    private List<StyleBase> handlers;
    /**
     * Taken from the context at construction and used for the tag, id and class rule lookups.
     */
    private StyleResolver styleSheet;

    public ViewStyleApplier(ModuleContext context) {
        super(context);
        this.styleSheet = context.getStyleSheet();
        initHandlers();
    }

    /**
     * Order matters: a key consumed by an earlier handler never reaches a later one.
     */
    private void initHandlers() {
        handlers = new ArrayList<>();
        handlers.add(new TransitionStyle(context));
        handlers.add(new FlexStyleHandler(context));
        handlers.add(new SizeAndSpacingStyle(context));
        handlers.add(new ColorStyle(context));
        handlers.add(new PositionStyle(context));
        handlers.add(new BorderStyle(context));
        handlers.add(new BackgroundStyle(context));
        handlers.add(new TransformStyle(context));
    }

    /**
     * 应用某个元素节点属性的渲染更新动作
     * @param view 元素节点的视图对象
     * @param attrs 需要应用更新的元素节点属性
     * @return 处理完成后的属性列表，为空时返回null
     */
    @Override
    public final JsonMap apply(View view, JsonMap attrs) {
        if (attrs.hasNoEntries()) {
            return  null;
        }

        //先处理视图的增加和值设置操作
        if (attrs.hasValue("parent")) {
            // A map carrying "parent" is treated as a structural change only; its other entries
            // are not dispatched here and the call returns null.
            dispatchProperty(view, "parent", attrs);
            return null;
        }
        // The cascade: class rules, then id rules, then the inline style, each over the one before.
        List<String> keys = new ArrayList<>(attrs.keySet());
        // Example: keys [style, width, class] become [width, class, style]; a key absent from the
        // map is not added.
        for (String key : new String[] {"class", "id", "style"}) {
            if (keys.remove(key)) {
                keys.add(key);
            }
        }
        //初始化attr的副本，存放处理完成后操作成功的属性列表
        JsonMap updated = attrs.copy();
        // A JsonMap result from a rule lookup is merged into updated, any other non-null result is
        // written under its own key, and null leaves the copied entry as it was.
        for (String key : keys) {
            Object value = dispatchProperty(view, key, attrs);
            if (value != null) {
                if (value instanceof JsonMap) {
                    //合并返回的属性集合
                    updated.merge((JsonMap)value);
                } else {
                    updated.setValue(key, value);
                }
            }
        }

        if (updated.hasNoEntries()) {
            return null;
        }
        // Recording happens before the handlers run, so the applied-style tag holds the full set,
        // including keys the handlers later consume.
        recordApplied(view, updated);

        // The loop returns null the first time a handler leaves an empty map; a null from a
        // handler makes later handlers skip and the method return null.
        for (StyleBase h: handlers) {
            //还有未被处理的记录
            if (updated != null && !updated.hasNoEntries()) {
                updated = h.apply(view, updated);
            }
            //所有记录都已处理完成
            if (updated != null && updated.hasNoEntries()) {
                return null;
            }
        }

        return updated;
    }

    /**
     * Keeps the values the view's own styles set, so that a state rule can put them back when the
     * view leaves the state; values a state rule applies are not kept.
     */
    private static void recordApplied(View view, JsonMap styles) {
        if (ViewStateHelper.isApplyingState(view)) return;
        // A tag of any other type is replaced by a new map, and later calls merge their styles
        // into the same map.
        Object tag = view.getTag(R.id.tag_applied_style);
        JsonMap applied = tag instanceof JsonMap ? (JsonMap) tag : null;
        if (applied == null) {
            applied = new JsonMap();
            view.setTag(R.id.tag_applied_style, applied);
        }
        applied.merge(styles);
    }

    /**
     * 分发单个属性，返回需要继续处理的值，无需继续处理时返回null
     */
    private Object dispatchProperty(View view, String key, JsonMap attrs) {

        // Named keys either act on the view and return null or return the leftovers of a rule
        // lookup for apply to merge.
        switch (key) {
            case "tagName":
                return applyTagName(view, attrs);
            case "id":
                return applyId(view, attrs);
            case "name":
                return applyName(view, attrs);
            case "parent":
                applyParent(view, attrs);
                return null;
            case "class"   :
                return applyClass(view, attrs);
            case "style":
                return applyStyle(view, attrs);
            case "hidden":
                applyHidden(view, attrs);
                return null;
            case "disabled":
                applyDisabled(view, attrs);
                return null;
            case "enabled":
                applyEnabled(view, attrs);
                return null;
            case "tapmode":
                applyTapMode(view, attrs);
                return null;
            default:
                // The "data-" and "scope" prefixes are checked only after the named cases, so a
                // key such as "data-x" becomes view state and never reaches the style handlers.
                if (key.startsWith("data-")) {
                    applyData(view, key, attrs);
                    return null;
                } else if (key.startsWith("scope")) {
                    applyScope(view, key, attrs);
                    return null;
                }
                Object value = attrs.getValue(key);
                // A map-valued attribute other than text returns the whole attrs map, which apply
                // then merges into its copy; text is reduced to the string "[object]" instead.
                if (value instanceof JsonMap) {
                    if ("text".equals(key)) {
                        return "[object]";
                    }
                    return attrs;
                }
                return value;
        }
    }

    /**
     * Looks up rules for the tag name under the view's binding name, applies their style
     * attributes through a recursive apply, then writes their state attributes; returns the
     * recursive result, or null when no rule matches.
     */
    private Object applyTagName(View view, JsonMap attrs) {
        String tagName = attrs.getString("tagName");
        String name = ViewUtils.getBindingName(view);
        StyleResult result = styleSheet.findStyleByTagName(name, tagName);

        JsonMap styleAttrs = null;
        if (result != null) {
            styleAttrs = result.getStyleAttributes();
        }

        JsonMap updated = null;
        if (styleAttrs != null) {
            updated = apply(view, styleAttrs);
        }

        applyStyleRules(view, result);

        return updated;
    }

    private Object applyId(View view, JsonMap attrs) {
        String id = attrs.getString("id");
        // The id is stored on the component state before the lookup, which then uses that state's
        // name rather than the binding name used for tags and classes.
        ComponentState cs = ViewUtils.getComponentState(view);
        cs.setId(id);

        String name = cs.getName();
        StyleResult result = styleSheet.findStyleById(name, id);

        JsonMap styleAttrs = null;
        if (result != null) {
            styleAttrs = result.getStyleAttributes();
        }

        JsonMap updated = null;
        if (styleAttrs != null) {
            updated = apply(view , styleAttrs);
        }

        applyStyleRules(view, result);

        return updated;
    }

    /**
     * Returns the name so it stays in the result map; a null name sets no view type.
     */
    private Object applyName(View view, JsonMap attrs) {
        String name = attrs.getString("name");
        if (name != null) {
            ViewUtils.setViewType(view, name);
        }
        return name;
    }

    private void applyStyleRules(final View view, final StyleResult result) {

        if (result == null) return;

        // Visits every state id ViewStates provides and writes only the states for which the rule
        // has attributes.
        ViewStates.forEachStateId(new ViewStates.StateIdVisitor() {
            @Override
            public void onStateId(int stateId) {
                JsonMap ruleAttrs = result.getStateAttributes(stateId);
                applyRule(view, stateId, ruleAttrs);
            }
        });
    }

    private void applyRule(View view, int stateId, JsonMap attrs) {
        if (attrs != null) {
            ViewStateWriter.applyStateAttributes(view, stateId, attrs);
        }
    }

    private void applyParent(View view, JsonMap attrs) {

        // Detaching comes first even for Pinned views, so a Pinned view is removed from its parent
        // and left unattached.
        detachFromParent(view);

        if (view instanceof Pinned) {
            return;
        }

        // An empty id or "$remove" ends the call right after the detach, which is how removal is
        // expressed.
        String pid = attrs.getString("parent");

        //为空则表示删除
        if (StringUtils.isEmpty(pid) || "$remove".equals(pid)) {
            return;
        }

        // Index -1 when absent appends the view; after attaching, the "elements" map is applied
        // through ViewUtils and, for a ComponentHost, also set as its attributes.
        int index = attrs.getInteger("index", -1);
        attachToParent(view, pid, index, attrs);
        JsonMap jsonMap = attrs.getJsonMap("elements");
        ViewUtils.applyAttributes(view, jsonMap);
        if (view instanceof ComponentHost) {
            ((ComponentHost)view).setAttributes(jsonMap);
        }
    }

    private void attachToParent(View view, String pid, int index, JsonMap attrs) {

        ViewGroup parent;
        // The parent is resolved by id through the context's object store, and a missing one stops
        // the call with a RuntimeException.
        parent = context.getObjectStore().getObject(pid, ViewGroup.class);

        if (parent == null) {
            throw new RuntimeException("Can not find view parent with id " + pid + " for view " + view);
        }

        // For a PagerProvider the bound is its content child count rather than getChildCount.
        int size;
        if (parent instanceof PagerProvider) {
            size = ((PagerProvider)parent).getContentChildCount();
        } else {
            size = parent.getChildCount();
        }

        //如果索引值合法，那么插入到指定位置
        if (index < 0 || index >= size) {
            // Example: with 3 children, index 1 inserts at position 1, while -1 or 3 appends at
            // the end.
            parent.addView(view);
        } else {
            parent.addView(view, index);
        }
    }

    private void detachFromParent(View view) {
        if (view == null) return;

        // A view with a parent is removed through PagerProvider.removeContentView or
        // ViewGroup.removeView; detach() is called only on a parentless Recyclable.
        ViewParent parent = view.getParent();
        if (parent != null) {
            if (parent instanceof PagerProvider) {
                ((PagerProvider)parent).removeContentView(view);
            } else if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        } else if (view instanceof Recyclable) {
            ((Recyclable)view).detach();
        }
    }

    /**
     * Accepts either a map or a declaration string parsed by StyleResolver.parseDeclarations; null
     * or any other type leaves nothing to apply.
     */
    private Object applyStyle(View view, JsonMap attrs) {
        Object value = attrs.getValue("style");
        if (value == null) return null;
        JsonMap jm = null;
        if (value instanceof JsonMap) {
            jm = (JsonMap) value;
        } else if (value instanceof String) {
            jm = StyleResolver.parseDeclarations(value.toString());
        }

        Object updated = null;
        if (jm != null) {
            // The map is marked with this applier's tag name through setReferer before the
            // recursive apply.
            jm.setReferer(getTagName());
            updated = apply(view, jm);
        }
        return updated;
    }

    private void applyData(View view, String key, JsonMap attrs) {
        // Strips the five-character "data-" prefix: "data-index" is stored as view state "index".
        String property = key.substring(5);
        Object value = attrs.getValue(key);
        ViewUtils.putViewState(view, property, value);
    }

    /**
     * The key itself, not its value, becomes the binding name that later tag and class lookups
     * use.
     */
    private void applyScope(View view, String key, JsonMap attrs) {
        //将Scope信息设置到Tag中，方便执行Event事件
        ViewUtils.setBindingName(view, key);
    }

    private Object applyClass(View view, JsonMap attrs) {

        String s = attrs.getString("class");
        if (TextUtils.isEmpty(s)) return null;

        // The last class string is kept in a view tag and an identical string returns at once, so
        // repeating the class attribute does not reapply rules. The tag is set before the lookup,
        // so a string matching no rule also counts as handled.
        Object last = view.getTag(R.id.__component__tag_key);
        if (s.equals(last)) return null;

        //记录本次处理的class，避免重复处理
        view.setTag(R.id.__component__tag_key, s);
        String[] classNames = ValueParser.splitValues(s);

        JsonMap jsonMap = null;

        String name = ViewUtils.getBindingName(view);
        // All class names are looked up together under the view's binding name.
        StyleResult result = styleSheet.findStyleByNames(name, classNames);

        JsonMap event = null;
        // The rule's event attributes are applied only to EventDispatcher views, and before its
        // style attributes.
        if (view instanceof EventDispatcher) {
            if (result != null) {
                event = result.getEventAttributes();
            }

            if (event != null) {
                jsonMap = apply(view, event);
            }
        }

        JsonMap styleAttrs = null;
        if (result != null) {
            styleAttrs = result.getStyleAttributes();
        }

        JsonMap r2 = null;
        if (styleAttrs != null) {
            r2 = apply(view, styleAttrs);

            // The style leftovers are merged into the event leftovers, or used alone when there
            // are no event leftovers.
            if (jsonMap != null && r2 != null) {
                jsonMap.merge(r2);
            } else if (r2 != null) {
                jsonMap = r2;
            }
        }

        // State attributes are written even when the rule has no style attributes.
        applyStyleRules(view, result);

        return jsonMap;
    }

    private void applyHidden(View view, JsonMap attrs) {
        // A true value sets display code 1 and GONE, false sets 0 and VISIBLE, and a missing value
        // changes neither.
        Boolean visible = attrs.getBoolean("hidden");
        if (visible != null) {
            if (visible) {
                //此处需对于flex节点设置其未占位属性
                LayoutNode layoutNode = getLayoutNode(view);
                layoutNode.setDisplay(1);
                view.setVisibility(View.GONE);
            } else {
                LayoutNode layoutNode = getLayoutNode(view);
                layoutNode.setDisplay(0);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void applyDisabled(View view, JsonMap attrs) {

        // The raw value is read through BooleanParser, whereas enabled uses attrs.getBoolean; a
        // null result changes nothing.
        Object o = attrs.getValue("disabled");

        Boolean disabled = BooleanParser.parseBoolean(o);
        if (disabled == null)
            return;
        setEnabledState(view, !disabled);
    }

    private void applyEnabled(View view, JsonMap attrs) {
        Boolean enabled = attrs.getBoolean("enabled");
        if (enabled != null) {
            setEnabledState(view, enabled);
        }
    }

    /**
     * The negated state_enabled id is set in the drawable state when disabling and cleared when
     * enabling; then setEnabled runs on each View that ViewTraversal visits from this view.
     */
    private void setEnabledState(View view, final boolean enabled) {
        if (!enabled) {
            applyDrawableState(view, true, -android.R.attr.state_enabled);
        } else {
            applyDrawableState(view, false, -android.R.attr.state_enabled);
        }
        ViewTraversal.traverse(view, new ViewTraversal.ViewVisitor<View>(View.class) {
            @Override
            public void visit(View view) {
                view.setEnabled(enabled);
            }
        });
    }

    private void applyDrawableState(View view, boolean present, int stateId) {
        ViewStateHelper.setState(context, view, present, stateId);
    }

    private void applyTapMode(View view, JsonMap attr) {
    }
}
