/*
 * Builds Android view trees from JSON node descriptions and later feeds data into them. Per-view
 * metadata sits in view tags under fixed integer keys: a ComponentState, the NamedParams of bind
 * expressions, a unique tag string and an index. createView asks the ComponentFactory for the node
 * type to create, tag and bind each view, and separates $bind attributes from plain ones. bindData
 * later either runs a script for a ComponentNode cell or resolves stored bind paths against the
 * data.
 */
package com.evdavex.stable.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.bridge.BridgeSpec;
import com.evdavex.stable.container.ComponentNode;
import com.evdavex.stable.element.ElementInfo;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.ComponentFactory;
import com.evdavex.stable.script.ScriptError;
import com.evdavex.stable.util.PathUtils;

import java.util.List;

/**
 * Unique view tags have the form "id_t_n": id is the component id, n is a running counter.
 */
public class ViewUtils {
    /**
     * Shared across all views, so each generated tag carries a higher number than the one before.
     */
    static int tagCounter;

    public static boolean isBindExpression(String str) {
        return str != null && str.startsWith("$bind");
    }

    static final int prefixLength = "$bind".length();

    /**
     * A source in the engine's own url schemes (widget, fs, cache, box...), not a network one.
     */
    public static boolean isLocalSource(String src) {
        return PathUtils.isLocalResourceUrl(src);
    }

    public static boolean isTextNode(String type) {
        return type != null && "#text".equals(type);
    }

    public static void setBindingName(View view, String name) {
        getComponentState(view).setName(name);
    }

    public static Integer getViewIndex(View view) {
        return (Integer) view.getTag(2130968596);
    }

    public static String getViewType(View view) {
        return getComponentState(view).getType();
    }

    public static String getBindingName(View view) {
        return getComponentState(view).getName();
    }

    /**
     * Lazily attaches a new state, so even read-only getters that go through here leave a
     * ComponentState on the view.
     */
    public static ComponentState getComponentState(View view) {
        ComponentState compState = (ComponentState) view.getTag(2130968593);
        if (compState == null) {
            compState = new ComponentState();
            view.setTag(2130968593, compState);
        }
        return compState;
    }

    public static void setViewType(View view, String type) {
        getComponentState(view).setType(type);
    }

    public static String getUniqueTag(View view) {
        return (String) view.getTag(2130968595);
    }

    public static NamedParams getViewParams(View view) {
        return (NamedParams) view.getTag(2130968592);
    }

    /**
     * For card_t_3 this returns card. Input with no underscore makes indexOf return -1, and
     * substring then throws.
     */
    public static String getBaseName(String uniqueTag) {
        return uniqueTag.substring(0, uniqueTag.indexOf('_'));
    }

    /**
     * Each call advances the shared counter, so tagging the same view twice replaces both its tag
     * and its hash-based id.
     */
    public static void assignUniqueTag(View view, String id) {
        String tag = appendTagSuffix(id);
        view.setTag(2130968595, tag);
        view.setId(tag.hashCode());
    }

    /**
     * Members forward the member name and the first two arguments to this.callMethod. For example,
     * methods {show} and attrs {size} give ({show:function(){return this.callMethod('show',
     * arguments[0], arguments[1]);},get size(){return this.callMethod('size', arguments[0],
     * arguments[1]);}}). When both arrays are empty, the result is a bare {} without parentheses.
     */
    public static String buildJsProxy(String[] methods, String[] attrs) {
        if ((methods == null || methods.length == 0) && (attrs == null || attrs.length == 0)) {
            return "{}";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("({");
        int size;
        // js method
        size = methods != null ? methods.length : 0;
        for (int i = 0; i < size; i++) {
            String method = methods[i];
            sb.append(method + ":" + "function(){" + "return this." + "callMethod"
                    + "('" + method + "', arguments[0], arguments[1]);" + "}");
            // The comma is placed between entries, including between the last method and the
            // first attribute when attributes follow.
            if (i != size - 1 || (attrs != null && attrs.length > 0)) {
                sb.append(",");
            }
        }

        // js attributes
        size = attrs != null ? attrs.length : 0;
        for (int i = 0; i < size; i++) {
            String attr = attrs[i];
            sb.append("get" + " " + attr + "(){" + "return this." + "callMethod" + "('"
                    + attr + "'" + ", arguments[0], arguments[1]" + ");}");
            if (i != size - 1) {
                sb.append(",");
            }
        }

        sb.append("})");
        return sb.toString();
    }

    /**
     * Only the outermost call may pass a null node, and its root must itself be a ComponentNode or
     * nothing is returned. The whole subtree then registers with that node. A node with children
     * must yield a ViewGroup, or the cast below throws ClassCastException.
     */
    public static View createViewTree(ModuleContext me, ComponentNode node, JsonMap nodeInfo) {
        if (nodeInfo == null) {
            return null;
        }

        View v = createView(me, nodeInfo);
        if (v == null) {
            return null;
        }
        if (node == null) {
            if (v instanceof ComponentNode) {
                node = (ComponentNode) v;
            } else {
                return null;
            }
        }
        List<JsonMap> children = nodeInfo.getList("children", JsonMap.class);
        if (children != null) {
            for (JsonMap child : children) {
                View childV = createViewTree(me, node, child);
                // Text nodes, unknown types and failed creations return null and are skipped along
                // with their subtrees.
                if (childV != null) {
                    ((ViewGroup) v).addView(childV);
                    node.addChild(childV);
                }
            }
        }
        return v;
    }

    /**
     * Factory steps run in a fixed order: create, tag assignment, bindView, applyAttributes with
     * only the plain attributes, then one bindProperty per event name.
     */
    private static View createView(ModuleContext me, JsonMap node) {
        if (node == null) {
            return null;
        }
        String type = node.getString("type");
        if (isTextNode(type)) {
            return null;
        }
        ComponentFactory ccf = findComponentFactory(me, type);
        if (ccf == null) {
            me.getLogger().onWarning(ScriptError.fromMessage("Component create a not suport type: " + type));
            return null;
        }
        String uniqueId = node.getString("id");
        View v = (View) ccf.create(uniqueId, node);
        if (v == null) {
            me.getLogger().onWarning(ScriptError.fromMessage("Component create failed: " + type));
            return null;
        }
        // assign view id
        assignUniqueTag(v, uniqueId);

        ccf.bindView(uniqueId, v);

        // filter bind expression attributes
        JsonMap attributes = getAttributes(node);
        if (attributes != null && !attributes.hasNoEntries()) {
            JsonMap normalAtts = new JsonMap();
            for (String name : attributes.keySet()) {
                Object obj = attributes.getValue(name);
                if (obj == null) {
                    continue;
                }
                String value = obj.toString();
                if (isBindExpression(value)) {
                    // bind expression
                    NamedParams params = getViewParams(v);
                    // The table is created on the first bind expression and labelled with the node
                    // type, which bindData later uses to find the factory.
                    if (params == null) {
                        params = new NamedParams(type);
                        setViewParams(v, params);
                    }
                    // strip the "$bind" prefix and the character after it
                    int valLen = value.length();
                    // For $bind.title, the length 11 exceeds 5, so start is 6 and the path is
                    // title. A bare $bind keeps start at 5 and stores an empty path, which
                    // applyPropertyBinding treats as the whole data object.
                    int start = valLen > prefixLength ? prefixLength + 1 : prefixLength;
                    params.addParam(name, value.substring(start));
                } else {
                    normalAtts.setValue(name, obj);
                }
            }
            // apply attributes
            ccf.applyAttributes(uniqueId, v, normalAtts);
        }
        // apply event listener
        List<String> fns = node.getList("events", String.class);
        if (fns != null && fns.size() > 0) {
            for (String fn : fns) {
                ccf.bindProperty(uniqueId, v, fn, true);
            }
        }
        return v;
    }

    public static ComponentFactory findComponentFactory(ModuleContext me, String type) {
        return me.getOperatorRegistry().find(type);
    }

    /**
     * Recursion over plain views stops at any nested ComponentNode, which switches to script mode
     * with the same data and index.
     */
    public static void bindData(ModuleContext me, View cell, Object data, int idx) {
        if (cell instanceof ComponentNode) {
            ComponentNode node = (ComponentNode) cell;
            String bundleId = node.serialize();
            if (bundleId != null) {
                if (data instanceof JsonMap) {
                    data = JsonMap.toMapOrEmpty((JsonMap) data);
                }
                Object ret = null;
                try {
                    ret = me.getScriptEngine().invoke(bundleId, data, idx);
                } catch (Exception e) {
                    me.getLogger().onError(ScriptError.fromException(e, "bind cell data error."));
                }
                if (ret != null) {
                    JsonMap dataMap = JsonMap.toJsonMap(ret);
                    for (String key : dataMap.keySet()) {
                        // Each key of the script result names a descendant tag, and the view found
                        // must carry NamedParams for the getName call below.
                        View targetView = node.findViewByTag(key);
                        if (targetView != null) {
                            String type = getViewParams(targetView).getName();
                            applyToComponent(me, null, targetView, type, dataMap.getJsonMap(key));
                        }
                    }
                }
            }
        } else {
            NamedParams params = getViewParams(cell);
            if (params != null) {
                for (String key : params.keySet()) {
                    String classPath = params.get(key);
                    applyPropertyBinding(me, null, cell, params.getName(), key, classPath, data);
                }
            }
            if (cell instanceof ViewGroup) {
                int count = ((ViewGroup) cell).getChildCount();
                View child;
                for (int j = 0; j < count; j++) {
                    child = ((ViewGroup) cell).getChildAt(j);
                    bindData(me, child, data, idx);
                }
            }
        }
    }

    public static JsonMap getAttributes(JsonMap node) {
        if (node != null) {
            return node.getJsonMap("attributes");
        }
        return null;
    }

    public static void applyAttributes(View view, JsonMap node) {
        if (view == null) {
            return;
        }
        JsonMap attributes = getAttributes(node);
        if (attributes != null) {
            getComponentState(view).mergeAttributes(attributes);
        }
    }

    public static void putViewState(View view, String key, Object value) {
        getComponentState(view).putState(key, value);
    }

    /**
     * Unlike getComponentState, this returns null instead of attaching a new state.
     */
    public static ElementInfo getViewState(View view) {
        ComponentState compState = (ComponentState) view.getTag(2130968593);
        if (compState != null) {
            return compState.getState();
        }
        return null;
    }

    public static void setViewParams(View view, NamedParams params) {
        view.setTag(2130968592, params);
    }

    public static void setViewIndex(View view, int idx) {
        view.setTag(2130968596, idx);
    }

    public static boolean matchesViewId(View view, String tag) {
        ComponentState compState = getComponentState(view);
        return compState != null && compState.matchesId(tag);
    }

    private static void applyToComponent(ModuleContext me, String parentId, View cell,
                                         String name, JsonMap data) {
        if (data == null) {
            return;
        }
        findComponentFactory(me, name).applyAttributes(parentId, cell, data);
    }

    /**
     * An empty path applies the whole data object. Otherwise data must be a JsonMap resolved with
     * getByPath, and a null result skips the property. The factory for name must exist, since its
     * lookup result is used without a check.
     */
    private static void applyPropertyBinding(ModuleContext me, String parentId, View cell,
                                             String name, String prop, String classPath, Object data) {
        Object p = data;
        if (!TextUtils.isEmpty(classPath)) {
            p = data instanceof JsonMap ? ((JsonMap) data).getByPath(classPath) : null;
        }
        if (p == null) {
            return;
        }
        findComponentFactory(me, name).applyAttributes(parentId, cell, JsonMap.of(prop, p));
    }

    /**
     * Returns null instead of an empty spec when there is nothing to expose, mirroring the {}
     * shortcut in buildJsProxy.
     */
    public static BridgeSpec buildComponentSpec(String[] methods, String[] attrs) {
        if ((methods == null || methods.length == 0) && (attrs == null || attrs.length == 0)) {
            return null;
        }
        BridgeSpec spec = new BridgeSpec();
        if (methods != null && methods.length > 0) {
            spec.addMethods(methods);
        }
        if (attrs != null && attrs.length > 0) {
            spec.addAttrs(attrs);
        }
        return spec;
    }
    /**
     * build the js method proxy;
     */
    public static String buildJsMethodProxy(String methods[]) {
        return buildJsProxy(methods, null);
    }

    /**
     * With the counter at 2, the id card becomes card_t_3.
     */
    private static String appendTagSuffix(String id) {
        tagCounter++;
        return id + "_t_" + tagCounter;
    }

}
