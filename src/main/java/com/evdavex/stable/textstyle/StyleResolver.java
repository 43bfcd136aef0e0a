package com.evdavex.stable.textstyle;

import android.view.View;

import com.evdavex.stable.css.StyleRule;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.state.ViewStates;
import com.evdavex.stable.style.ViewTags;
import com.evdavex.stable.view.ViewUtils;
import com.evdavex.stable.widget4.ScreenMetrics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stylesheet of a page, with its rules by tag ("text"), id ("#main") and class (".big"),
 * their state rules (".big:active") and pseudo elements ("dialog::backdrop"). Rules may belong to
 * a scope, the binding name of the views they serve; global rules come first and scoped rules
 * override them. The static members convert between css pixels and device pixels.
 */
public class StyleResolver {

    private static final int SMALL_CACHE_SIZE = 64;

    /**
     * Parsed inline declarations by source text.
     */
    private static final HashMap<String, JsonMap> smallCache = new HashMap<>();

    /**
     * Rules by selector, in stylesheet order, for each scope; the global scope is "".
     */
    private final HashMap<String, LinkedHashMap<String, StyleResult>> sheets = new HashMap<>();

    /**
     * Adds the rules of a stylesheet text to a scope, or to the global rules when the scope is
     * null. Comments and at-rules (@font-face, @keyframes, @media) are skipped.
     */
    public void addStyleSheet(String scope, String css) {
        LinkedHashMap<String, StyleResult> sheet = sheets.get(scope == null ? "" : scope);
        if (sheet == null) {
            sheet = new LinkedHashMap<>();
            sheets.put(scope == null ? "" : scope, sheet);
        }
        String text = css.replaceAll("(?s)/\\*.*?\\*/", "");
        int pos = 0;
        while (pos < text.length()) {
            int open = text.indexOf('{', pos);
            if (open < 0) break;
            int close = matchingBrace(text, open);
            String selectors = text.substring(pos, open).trim();
            if (!selectors.startsWith("@")) {
                JsonMap declarations = toJsonMap(new StyleRule(text.substring(pos, close + 1)).getDeclarations());
                for (String selector : selectors.split(",")) {
                    addRule(sheet, selector.trim(), declarations);
                }
            }
            pos = close + 1;
        }
    }

    private static int matchingBrace(String text, int open) {
        int depth = 0;
        for (int i = open; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
        }
        return text.length() - 1;
    }

    /**
     * A state rule ("x:active") goes into the state declarations of "x"; "x::after" style pseudo
     * elements and plain selectors are kept under their own text.
     */
    private static void addRule(LinkedHashMap<String, StyleResult> sheet, String selector, JsonMap declarations) {
        if (selector.length() == 0) return;
        String key = selector;
        Integer stateId = null;
        int colon = selector.lastIndexOf(':');
        if (colon > 0 && selector.charAt(colon - 1) != ':') {
            stateId = ViewStates.getStateId(selector.substring(colon + 1));
            if (stateId != null) {
                key = selector.substring(0, colon);
            }
        }
        StyleResult result = sheet.get(key);
        if (result == null) {
            result = new StyleResult();
            sheet.put(key, result);
        }
        if (stateId != null) {
            result.mergeState(stateId, declarations);
        } else {
            result.mergeStyle(declarations);
        }
    }

    private StyleResult lookup(String scope, String selector) {
        StyleResult result = null;
        for (String sheetName : new String[]{"", scope}) {
            LinkedHashMap<String, StyleResult> sheet = sheetName == null ? null : sheets.get(sheetName);
            StyleResult found = sheet == null ? null : sheet.get(selector);
            if (found != null) {
                if (result == null) result = new StyleResult();
                result.merge(found);
            }
        }
        return result;
    }

    public StyleResult findStyleByTagName(String scope, String tagName) {
        return tagName == null ? null : lookup(scope, tagName);
    }

    public StyleResult findStyleById(String scope, String id) {
        return id == null ? null : lookup(scope, "#" + id);
    }

    public StyleResult findClassStyle(String scope, String className) {
        return className == null ? null : lookup(scope, "." + className);
    }

    /**
     * The rules of all the given classes merged in stylesheet order, global rules first; null
     * when no class has a rule.
     */
    public StyleResult findStyleByNames(String scope, String[] classNames) {
        if (classNames == null) return null;
        StyleResult result = null;
        for (String sheetName : new String[]{"", scope}) {
            LinkedHashMap<String, StyleResult> sheet = sheetName == null ? null : sheets.get(sheetName);
            if (sheet == null) continue;
            for (Map.Entry<String, StyleResult> rule : sheet.entrySet()) {
                String selector = rule.getKey();
                for (String className : classNames) {
                    if (selector.length() == className.length() + 1 && selector.startsWith(".")
                            && selector.endsWith(className)) {
                        if (result == null) result = new StyleResult();
                        result.merge(rule.getValue());
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The declarations of a global pseudo element rule such as "dialog::backdrop", or null.
     */
    public JsonMap findPseudoStyle(String tagName, String pseudo) {
        StyleResult result = lookup(null, tagName + "::" + pseudo);
        return result == null ? null : result.getStyleAttributes();
    }

    /**
     * The rule of the tag a component gave its view.
     */
    public StyleResult resolve(View view) {
        return findStyleByTagName(ViewUtils.getBindingName(view), ViewTags.getViewTag(view));
    }

    /**
     * A length in device pixels: css pixels scale with the density, vw and vh follow the screen,
     * em is 16 css pixels. Other kinds of value give 0.
     */
    public Float toPixels(CssValue value) {
        if (value == null || value.getUnitKind() != CssValue.KIND_LENGTH) {
            return 0f;
        }
        return ScreenMetrics.resolveToPx(value);
    }

    /**
     * A font size in css pixels: a percent is a part of the 16px default size.
     */
    public float toFontSize(CssValue value) {
        if (value == null) {
            return ColorParser.DEFAULT_FONT_SIZE;
        }
        if (value.getUnitKind() == CssValue.KIND_FRACTION) {
            return value.floatValue() * ColorParser.DEFAULT_FONT_SIZE;
        }
        if (value.getUnitKind() != CssValue.KIND_LENGTH) {
            return ColorParser.DEFAULT_FONT_SIZE;
        }
        return ScreenMetrics.resolveToDp(value);
    }

    /**
     * Parses inline declarations ("color: red; font-size: 12px") into camel-case keys. Results
     * are cached by text; callers get their own copy.
     */
    public static JsonMap parseDeclarations(String style) {
        if (style == null) return null;
        JsonMap parsed;
        synchronized (smallCache) {
            parsed = smallCache.get(style);
            if (parsed == null) {
                parsed = toJsonMap(new StyleRule("{" + style + "}").getDeclarations());
                if (smallCache.size() >= SMALL_CACHE_SIZE) {
                    smallCache.clear();
                }
                smallCache.put(style, parsed);
            }
        }
        return parsed.clone();
    }

    public static void clearSmallCache() {
        synchronized (smallCache) {
            smallCache.clear();
        }
    }

    private static JsonMap toJsonMap(Map<String, String> declarations) {
        JsonMap map = new JsonMap();
        for (Map.Entry<String, String> entry : declarations.entrySet()) {
            map.setValue(entry.getKey(), entry.getValue());
        }
        return map;
    }

    /** css pixels to device pixels, rounded. */
    public static int fontIdToPx(int dp) {
        return Math.round(dp * ScreenMetrics.density);
    }

    /** device pixels to css pixels, rounded. */
    public static int convertInt(int px) {
        return Math.round(px / ScreenMetrics.density);
    }

    public static float floatToPx(float dp) {
        return dp * ScreenMetrics.density;
    }

    public static float pxToFloat(float px) {
        return px / ScreenMetrics.density;
    }

    public static float roundToPixel(float px) {
        return Math.round(px);
    }
}
