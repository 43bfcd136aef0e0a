/*
 * Turns flexbox-style attributes into settings on a view's LayoutNode and hands back the
 * attributes it does not recognize. apply passes the map to filterUnhandled, which calls
 * applyProperty for each key with a non-null value. applyProperty fetches the view's node and
 * sends the string value to a matching parser or setter, returning false only for keys outside its
 * switch. Keyword properties become integer codes through the parse methods, and numeric ones are
 * read through ValueParser. The flex shorthand and flexFlow are broken into their separate
 * properties before being applied.
 */
package com.evdavex.stable.style;

import android.view.View;

import com.evdavex.stable.flex.LayoutNode;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.ValueParser;

/**
 * Any key it consumes is left out of its result map, so a caller passing that map on does not see
 * the key again.
 */
class FlexStyleHandler extends StyleBase {
    public FlexStyleHandler(ModuleContext context) {
        super(context);
    }

    /**
     * Returns only the unrecognized keys, or an empty map when every key was flex-related or had a
     * null value.
     */
    @Override
    public final JsonMap apply(View view, JsonMap attributes) {
        return filterUnhandled(view, attributes);
    }

    /**
     * Builds a new map so that the caller's map is never changed while its key set is being
     * iterated. Keys with a null value are skipped and are not written into the new map.
     */
    protected JsonMap filterUnhandled(final View view, final JsonMap attributes) {
        // Handled keys are dropped in the same way as null ones; value.toString() lets a number
        // such as 1 reach applyProperty as "1". Example: {flexGrow: 1, width: 10} comes back as
        // {width: 10}.
        final JsonMap jsonMap = new JsonMap();
        for (String key : attributes.keySet()) {
            Object value = attributes.getValue(key);
            if (value == null) {

            } else if (applyProperty(view, key, value.toString())) {

            } else {
                jsonMap.setValue(key, value);
            }
        }
        return jsonMap;
    }



    /**
     * Returns true whenever the key is one of the flex names, even if its value could not be
     * parsed and nothing was set, so a malformed value is still consumed rather than passed on.
     */
    private boolean applyProperty(View view, String key, String value) {
        LayoutNode node = getLayoutNode(view);
        switch (key) {
            case "flex":
                applyFlex(view, value, node);
                break;
            case "flexFlow": {
                // The first token goes back through applyProperty as flexDirection and the second
                // as flexWrap; tokens after the second are ignored, and a null or empty split sets
                // nothing. Example: "column wrap" gives direction code 2 and wrap code 1.
                String[] items = ValueParser.splitValues(value);
                if (items != null && items.length != 0) {
                    applyProperty(view, "flexDirection", items[0]);
                    if (items.length > 1) {
                        applyProperty(view, "flexWrap", items[1]);
                    }
                }
            } break;
            case "flexDirection":
                node.setFlexDirection(parseFlexDirection(value));
                break;
            case "flexWrap":
                node.setFlexWrap(parseFlexWrap(value));
                break;
            case "order": {
                // order is read through the inherited parseValue rather than
                // ValueParser.parseValueItem, and its number is cut to an int by intValue.
                CssValue cssValue = parseValue(value);
                if (cssValue != null) {
                    node.setOrder(cssValue.intValue());
                }
            } break;
            case "alignContent":
                node.setAlignContent(parseAlignContent(value));
                break;
            case "alignItems":
                node.setAlignItems(parseAlignItems(value));
                break;
            case "alignSelf":
                node.setAlignSelf(parseAlignSelf(value));
                break;
            case "justifyContent":
                node.setJustifyContent(parseJustifyContent(value));
                break;
            case "flexGrow": {
                // An unparsable item leaves the node unchanged, but the key still counts as
                // handled.
                CssValue cssValue = ValueParser.parseValueItem(value);
                if (cssValue != null) {
                    applyFlexGrow(view, cssValue.floatValue(), node);
                }
            } break;
            case "flexShrink": {
                CssValue cssValue = ValueParser.parseValueItem(value);
                if (cssValue != null) {
                    applyFlexShrink(view, cssValue.floatValue(), node);
                }
            } break;
            // The basis number goes through applyFlexBasis, so the same ranges apply as for the
            // shorthand.
            case "flexBasis"   : {
                CssValue cssValue = ValueParser.parseValueItem(value);
                if (cssValue != null) {
                    applyFlexBasis(view, cssValue.floatValue(), node);
                }
            } break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Each parse method maps a CSS keyword to the integer code handed to the LayoutNode setter.
     * Any unlisted string, such as "row" or a misspelling, falls to the default, which here is 0.
     */
    private static int parseFlexDirection(final String attr) {
        switch (attr) {
            case "row-reverse":
                return 1;
            case "column":
                return 2;
            case "column-reverse":
                return 3;
            default:
                return 0;
        }
    }

    private static int parseFlexWrap(final String attr) {
        switch (attr) {
            case "wrap":
                return 1;
            case "wrap-reverse":
                return 2;
            default:
                return 0;
        }
    }

    private static int parseJustifyContent(final String attr) {
        switch (attr) {
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "space-between":
                return 3;
            case "space-around":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Unknown keywords fall to 4 here, a code no listed keyword uses; parseAlignContent uses 5 and
     * parseAlignSelf uses -1 in the same way.
     */
    private static int parseAlignItems(final String attr) {
        switch (attr) {
            case "flex-start":
                return 0;
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "baseline":
                return 3;
            default:
                return 4;
        }
    }

    private static int parseAlignContent(final String attr) {
        switch (attr) {
            case "flex-start":
                return 0;
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "space-between":
                return 3;
            case "space-around":
                return 4;
            default:
                return 5;
        }
    }

    private static int parseAlignSelf(final String attr) {
        switch (attr) {
            case "flex-start":
                return 0;
            case "flex-end":
                return 1;
            case "center":
                return 2;
            case "baseline":
                return 3;
            case "stretch":
                return 4;
            default:
                return -1;
        }
    }
    private static void applyFlexShrink(final View view, final float value, final LayoutNode node) {
        node.setFlexShrink(value);
    }

    private static void applyFlexGrow(final View view, final float value, final LayoutNode node) {
        node.setFlexGrow(value);
    }

    /**
     * Reads num in three ranges: above 1 as an absolute basis, below 0 as auto, and 0 to 1
     * inclusive as a fraction scaled to percent. Example: 16 sets basis 16, 0.5 sets 50 percent, 1
     * sets 100 percent, and the shorthand's -2 sets auto.
     */
    private static void applyFlexBasis(final View view, float num, final LayoutNode node) {
        if (num > 1.0f) {
            node.setFlexBasis(num);
        } else if (num < 0) {
            node.setFlexBasisAuto();
        } else {
            node.setFlexBasisPercent(num * 100);
        }
    }

    /**
     * Starts from grow 0, shrink 1 and an auto basis, then overwrites these from the parsed
     * children according to their count. All three setters run whenever parsing succeeds, so the
     * shorthand resets all three properties.
     */
    private static void applyFlex(final View view, final String value, final LayoutNode node) {
        CssValue cssValue = ValueParser.parseValue(value);
        if (cssValue != null) {
            float grow = 0;
            float shrink = 1;
            // 负值表示flexBasis为auto
            float basis = -2;

            CssValue[] values = cssValue.getChildren();
            // One child: a length sets grow with basis 0, and a fraction sets basis with grow 1.
            // The keyword whose intValue is -12 sets shrink 0 and any other keyword sets grow 1,
            // both keeping basis auto; any other kind sets only basis 0.
            if (values.length == 1) {
                CssValue value2 = values[0];
                if (CssValue.KIND_LENGTH == value2.getUnitKind()) {
                    grow = value2.floatValue();
                    basis = 0;
                } else if (CssValue.KIND_FRACTION == value2.getUnitKind()) {
                    basis = value2.floatValue();
                    grow = 1;
                } else if (CssValue.KIND_KEYWORD == value2.getUnitKind()) {
                    if (-12 == value2.intValue()) {
                        shrink = 0;
                    } else {
                        grow = 1;
                    }
                } else {
                    basis = 0;
                }
            } else if (values.length == 2) {
                // Two children: the first is always grow; a second that is not a length is taken
                // as basis, and a length second as shrink with basis 0.
                grow = values[0].floatValue();
                if (CssValue.KIND_LENGTH != values[1].getUnitKind()) {
                    basis = values[1].floatValue();
                } else {
                    shrink = values[1].floatValue();
                    basis = 0;
                }
            } else if (values.length >= 3) {
                // Three or more children: grow, shrink and basis in that order, and any further
                // children are ignored.
                grow = values[0].floatValue();
                shrink = values[1].floatValue();
                basis = values[2].floatValue();
            } else {
                // No children gives basis 0, which applyFlexBasis turns into 0 percent.
                basis = 0;
            }

            applyFlexGrow(view, grow, node);
            applyFlexShrink(view, shrink, node);
            applyFlexBasis(view, basis, node);
        }
    }

}
