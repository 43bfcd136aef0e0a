package com.evdavex.stable.textstyle;

import android.util.SparseArray;

import com.evdavex.stable.referer.JsonMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The declarations a stylesheet lookup matched: the plain ones, and those of each state rule
 * (":active", ":focus"...) keyed by the state id of state.ViewStates.
 */
public class StyleResult {

    /**
     * Text properties; only views that show text take these from a class rule.
     */
    private static final Set<String> TEXT_PROPERTIES = new HashSet<>(Arrays.asList(
            "color", "fontSize", "fontFamily", "fontStyle", "fontWeight", "fontVariant",
            "lineHeight", "letterSpacing", "textAlign", "textDecoration", "textIndent",
            "textOverflow", "textShadow", "whiteSpace", "wordBreak"));

    private final JsonMap style = new JsonMap();
    private final SparseArray<JsonMap> states = new SparseArray<>();

    StyleResult() {
    }

    void merge(StyleResult other) {
        style.merge(other.style);
        for (int i = 0; i < other.states.size(); i++) {
            mergeState(other.states.keyAt(i), other.states.valueAt(i));
        }
    }

    void mergeStyle(JsonMap declarations) {
        style.merge(declarations);
    }

    void mergeState(int stateId, JsonMap declarations) {
        JsonMap current = states.get(stateId);
        if (current == null) {
            current = new JsonMap();
            states.put(stateId, current);
        }
        current.merge(declarations);
    }

    /**
     * A copy of the plain declarations, or null when the rule has none.
     */
    public JsonMap getStyleAttributes() {
        return style.hasNoEntries() ? null : style.clone();
    }

    /**
     * A copy of the declarations of one state rule, or null when there is none.
     */
    public JsonMap getStateAttributes(int stateId) {
        JsonMap state = states.get(stateId);
        return state == null ? null : state.clone();
    }

    /**
     * The text properties among the plain declarations, or null when there are none.
     */
    public JsonMap getEventAttributes() {
        JsonMap text = new JsonMap();
        for (String key : style.keySet()) {
            if (TEXT_PROPERTIES.contains(key)) {
                text.setValue(key, style.getValue(key));
            }
        }
        return text.hasNoEntries() ? null : text;
    }
}
