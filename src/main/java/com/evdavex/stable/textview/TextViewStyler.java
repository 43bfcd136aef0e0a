/*
 * Maps style and attribute names to TextView settings and reads some of them back. onBindView
 * passes each key of an attribute map to applyProperty, which dispatches by name to one apply
 * method; names it does not list do nothing. State that must outlast one call lives in view tags:
 * the last text set, the markup flag, the placeholder StyledText and the raw line-height string.
 * Keys run in the map's iteration order, so properties that write the same view setting end with
 * whichever came last, as textAlign and direction both do with gravity.
 */
package com.evdavex.stable.textview;

import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evdavex.stable.text3.StyledText;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.style2.FontStyle;
import com.evdavex.stable.style2.PointerEvents;
import com.evdavex.stable.textstyle.ColorParseException;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.textstyle.StyleResult;
import com.evdavex.stable.textstyle.TextStyler;
import com.evdavex.stable.textstyle.ValueParser;
import com.evdavex.stable.theme.ThemeUtils;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;
import com.evdavex.stable.view.ViewUtils;
import com.pfl.nexparcel.R;

public class TextViewStyler<T extends TextView> extends ViewComponent<T> {

    public TextViewStyler(ModuleContext context) {
        super(context);
    }

    public void applyProperty(T view, String name, JsonMap attrs) {
        // No default branch: an unlisted name, including one that getProperty reads, changes
        // nothing here.
        switch (name) {

            case "text":
                applyText(view, attrs);
                break;

            case "color":
                applyColor(view, attrs);
                break;

            case "fontSize":
                applyFontSize(view, attrs);
                break;

            case "lineHeight":
                applyLineHeight(view, attrs);
                break;

            case "textAlign":
                applyTextAlign(view, attrs);
                break;

            case "direction":
                applyDirection(view, attrs);
                break;

            case "unicodeBidi":
                applyUnicodeBidi(view, attrs);
                break;

            case "fontFamily":
                applyFontFamily(view, attrs);
                break;

            case "letterSpacing":
                applyLetterSpacing(view, attrs);
                break;

            case "textDecoration":
                applyTextDecoration(view, attrs);
                break;

            case "placeholder":
                applyPlaceholder(view, attrs);
                break;

            case "content":
                applyContent(view, attrs);
                break;

            case "markupEnabled":
                applyMarkupEnabled(view, attrs);
                break;

            case "textShadow":
                applyTextShadow(view, attrs);
                break;

            case "fontStyle":
                applyFontStyle(view, attrs);
                break;

            case "fontWeight":
                applyFontWeight(view, attrs);
                break;

            case "textIndent":
                applyTextIndent(view, attrs);
                break;

            case "fontVariant":
                applyFontVariant(view, attrs);
                break;

            case "placeholder-class":
                applyPlaceholderClass(view, attrs);
                break;

            case "placeholder-style":
                applyPlaceholderStyle(view, attrs);
                break;

            case "userSelect":
                applyUserSelect(view, attrs);
                break;

            case "textOverflow":
                applyTextOverflow(view, attrs);
                break;

            case "whiteSpace":
                applyWhiteSpace(view, attrs);
                break;

            case "wordBreak":
                applyWordBreak(view, attrs);
                break;

            case "maxLines":
                applyMaxLines(view, attrs);
                break;
        }
    }

    protected void applyText(T instance, JsonMap attrs) {
        String v = attrs.getString("text");
        setTextIfChanged(instance, v);
    }

    /**
     * The tag keyed by R.color.notification_action_color_filter holds the last string styled into
     * the view. A null value is ignored, and an equal string skips the restyle. Otherwise the tag
     * is updated first and the text is styled with the view's current markup flag.
     */
    public static void setTextIfChanged(TextView instance, String v) {
        if (v != null) {
            Object value = instance.getTag(R.color.notification_action_color_filter);
            if (!v.equals(value)) {
                instance.setTag(R.color.notification_action_color_filter, v);
                TextStyler.setStyledText(instance, v, TextStyler.isMarkupEnabled(instance), false);
            }
        }
    }

    @Override
    public Object getProperty(T instance, String name) {
        switch (name) {
            // "text" and "value" both return the raw text kept by TextStyler, not the styled
            // CharSequence shown on screen.
            case "text":
            case "value":
                return getText(instance);

            case "color":
                return getTextColor(instance);

            case "textAlign":
                return getTextAlign(instance);

            case "maxLines":
                return getMaxLines(instance);

            case "lineHeight":
                return getLineHeight(instance);

            case "placeholder":
                return getHint(instance);
        }
        // Names not handled here fall through to the base component.
        return super.getProperty(instance, name);
    }

    private void applyColor(T instance, JsonMap attrs) {
        String v = attrs.getString("color");
        // A color that fails to parse is logged. The view then takes the textColor from the
        // theme's textAppearance, so a bad value resets to the theme color rather than keeping the
        // previous one.
        try {
            int color = ColorParser.parseColor(v);
            TextStyler.applyTextColors(instance, color, color);
        } catch (ColorParseException e) {
            e.printStackTrace();
            int a = ThemeUtils.resolveAttributeResource(getContext(),
                    android.R.attr.textAppearance, android.R.attr.textColor);
            instance.setTextColor(getContext().getResources().getColorStateList(a));
            return;
        }
    }

    private void applyPlaceholder(T instance, JsonMap attrs) {
        String v = attrs.getString("placeholder");
        // The placeholder StyledText is cached in the R.id.webView tag and shared with
        // applyPlaceholderAttrs. Color and size set by placeholder-class or placeholder-style
        // therefore persist when only the placeholder text changes, whichever is applied first.
        StyledText sb = (StyledText) instance.getTag(R.id.webView);
        if (sb == null) {
            sb = new StyledText(v);
            instance.setTag(R.id.webView, sb);
        }
        sb.setText(v);
        instance.setHint(sb.build());
    }


    private void applyFontFamily(T instance, JsonMap attrs) {
        String v = attrs.getString("fontFamily");
        // Quotes are stripped before the family name reaches TextStyler.
        v = ValueParser.unquote(v);
        TextStyler.applyFamily(instance, v);
    }

    private void applyLetterSpacing(T instance, JsonMap attrs) {
        int value = getIntAttribute(attrs, "letterSpacing");
        // TextView letter spacing is measured in ems, so the integer value is divided by the
        // current text size: 4 with a 16 px text size gives 0.25. A later fontSize change does not
        // rescale it.
        float letterSpacing = value / instance.getTextSize();
        instance.setLetterSpacing(letterSpacing);
    }

    private void applyFontStyle(T instance, JsonMap attrs) {
        String v = attrs.getString("fontStyle");

        TextStyler.applyFontStyleName(instance, v);
    }

    private void applyMaxLines(T view, JsonMap attrs) {
        // Absent keys leave the view as it is. A present but null value lifts the limit to
        // Integer.MAX_VALUE and removes the ellipsis, which getMaxLines reports back as null.
        if (attrs.has("maxLines")) {
            Integer maxLines = attrs.getInteger("maxLines");
            if (maxLines != null) {
                view.setMaxLines(maxLines);
                view.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                view.setMaxLines(Integer.MAX_VALUE);
                view.setEllipsize(null);
            }
        }
    }

    private void applyWordBreak(T view, JsonMap attrs) {
        String wordBreak = attrs.getString("wordBreak");
        switch (wordBreak) {
            case "break-all":
                // Break strategies exist only from API 23; below that, every wordBreak value
                // leaves the view unchanged.
                if (Build.VERSION.SDK_INT >= 23) {
                    view.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
                }
                break;
            // "normal" leaves the current break strategy in place, as does any value not listed.
            case "normal":
                if (Build.VERSION.SDK_INT >= 23) {

                }
                break;
            case "keep-all":
                if (Build.VERSION.SDK_INT >= 23) {
                    view.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
                }
                break;
        }
    }

    private void applyFontWeight(T instance, JsonMap attrs) {
        String v = attrs.getString("fontWeight");
        TextStyler.applyFontWeight(instance, v);
    }

    private void applyUnicodeBidi(T instance, JsonMap attrs) {
        // unicodeBidi is accepted but has no effect
    }


    private void applyTextShadow(T instance, JsonMap attrs) {
        String text = attrs.getString("textShadow");
        String[] values = ValueParser.splitValues(text);
        // Fewer than two values set no shadow, and the previous one stays. For example, "1 2"
        // gives dx 1, dy 2, radius 1 and ColorParser.DEFAULT_COLOR.
        if (values.length < 2) {
            return;
        }
        int dx = 0, dy = 0, radius = 1;
        int color = ColorParser.DEFAULT_COLOR;
        // With four or more values they are read in order as dx, dy, radius and color; any further
        // values are ignored.
        if (values.length > 3) {
            dx = resolveDimension(values[0]);
            dy = resolveDimension(values[1]);
            radius = resolveDimension(values[2]);
            color = ColorParser.parse(values[3], color);
        } else {
            // With three values, the third is read as a colour if it parses as one, and as the
            // radius otherwise. With exactly two values, the radius and colour keep their
            // defaults.
            dx = resolveDimension(values[0]);
            dy = resolveDimension(values[1]);
            if (values.length > 2) {
                String s = values[2];
                if (ColorParser.isColor(s)) {
                    color = ColorParser.parse(s, color);
                } else {
                    radius = resolveDimension(s);
                }
            }
        }
        // setShadowLayer takes the radius first, then the offsets.
        instance.setShadowLayer(radius, dx, dy, color);
    }

    private void applyTextDecoration(T instance, JsonMap attrs) {
        String alue = attrs.getString("textDecoration");
        // Values other than these two leave the paint flags as they were.
        switch (alue) {
            case "underline":
                // Each decoration replaces the other, so underline and line-through cannot be
                // combined; the other paint flags stay, and anti-aliasing is turned on as well.
                instance.getPaint().setFlags(instance.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
                instance.getPaint().setAntiAlias(true);//抗锯齿
                break;
            case "line-through":
                instance.getPaint().setFlags(instance.getPaint().getFlags() & ~Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线并加清晰
                instance.getPaint().setAntiAlias(true);//抗锯齿
                break;
        }
    }

    private void applyMarkupEnabled(T instance, JsonMap attrs) {
        // The flag is stored before re-rendering because TextStyler.isMarkupEnabled reads it back
        // from the view. Turning markup on restyles any existing non-empty text; turning it off
        // does not re-render it here.
        instance.setTag(R.color.notification_icon_bg_color, attrs.getBoolean("markupEnabled"));
        String text = (String) TextStyler.getRawText(instance);
        if (TextStyler.isMarkupEnabled(instance) && (text != null && text.length() > 0)) {
            TextStyler.setStyledText(instance, text, true, false);
        }
    }

    private void applyContent(T instance, JsonMap attrs) {
        String value = attrs.getString("content");
        // The unescaped content is placed in front of the current raw text: content "A" with raw
        // text "bc" gives "Abc". With no raw text it is used alone.
        value = FontStyle.unescapeFamily(value);
        Object raw = TextStyler.getRawText(instance);
        if (raw != null) {
            value += raw;
        }
        setTextIfChanged(instance, value);
    }

    private void applyPlaceholderClass(T instance, JsonMap attrs) {
        String style = attrs.getString("placeholder-class");
        // The class is looked up under the view's binding name; no matching style leaves the
        // placeholder unchanged, through the null check in applyPlaceholderAttrs.
        String path = ViewUtils.getBindingName(instance);
        StyleResult result = getPage().getStyleSheet().findClassStyle(path, style);
        JsonMap m = result != null ? result.getStyleAttributes() : null;
        applyPlaceholderAttrs(instance, m);
    }


    private void applyPlaceholderStyle(T instance, JsonMap attrs) {
        String styleString = attrs.getString("placeholder-style");
        // The declaration string is parsed into the same map shape that a class lookup yields, so
        // both go through applyPlaceholderAttrs.
        JsonMap m = StyleResolver.parseDeclarations(styleString);
        applyPlaceholderAttrs(instance, m);
    }

    private void applyPlaceholderAttrs(T view, JsonMap m) {
        if (m == null) {
            return;
        }
        // An empty StyledText is created when no placeholder has been set yet, so styles applied
        // first are kept for the later placeholder text.
        StyledText sb = (StyledText) view.getTag(R.id.webView);
        if (sb == null) {
            sb = new StyledText("");
            view.setTag(R.id.webView, sb);
        }
        // Only color and fontSize are read from the map; other declarations are ignored, and each
        // one missing or unparsable keeps its earlier setting.
        Integer textColor = ColorParser.parseOrNull(m.getString("color"));
        if (textColor != null) {
            sb.setTextColor(textColor);
        }
        CssValue fontSize = ValueParser.parseValueItem(m.getString("fontSize"));
        if (fontSize != null) {
            sb.setTextSize(fontSize.intValue());
        }
        // The hint is rebuilt from the shared StyledText after every change.
        view.setHint(sb.build());
    }



    private void applyTextIndent(T instance, JsonMap attrs) {
        String indent = attrs.getString("textIndent");
        CssValue value = ValueParser.parseValueItem(indent);
        // A zero indent returns early, so it leaves any earlier value in place.
        if (value.floatValue() == 0) {
            return;
        }
        int v = 0;
        // A length is converted through the style sheet. A fraction is taken of the current
        // width, so a width of 300 with 0.1 gives 30 px. Any other kind applies 0.
        if (value.getUnitKind() == CssValue.KIND_LENGTH) {
            v = getPage().getStyleSheet().toPixels(value).intValue();
        } else if (value.getUnitKind() == CssValue.KIND_FRACTION) {
            v = (int) StyleResolver.roundToPixel(instance.getWidth() * value.floatValue());
        }
        TextStyler.applyLetterSpacing(instance, v);
    }

    private void applyFontVariant(T instance, JsonMap attrs) {
        String v = attrs.getString("fontVariant");
        switch (v) {
            case "normal":
                // setFontFeatureSettings needs API 21; on older versions both values are ignored,
                // as is any other value at every level.
                if (Build.VERSION.SDK_INT >= 21) {
                    instance.setFontFeatureSettings("normal");
                }
                break;

            case "small-caps":
                if (Build.VERSION.SDK_INT >= 21) {
                    instance.setFontFeatureSettings("smcp");
                }
                break;
        }
    }

    private void applyTextOverflow(T instance, JsonMap attrs) {
        String value = attrs.getString("textOverflow");
        switch (value) {
            // Only "ellipsis" is handled; other values leave the current truncation as it is.
            case "ellipsis":
                instance.setEllipsize(TextUtils.TruncateAt.END);
                break;
        }
    }

    private void applyUserSelect(T instance, JsonMap attrs) {
        String v = attrs.getString("userSelect");
        // Only a value resolving to PointerEvents.TEXT makes the text selectable; every other
        // value turns selection off.
        if (PointerEvents.fromName(v) == PointerEvents.TEXT) {
            instance.setTextIsSelectable(true);
        } else {
            instance.setTextIsSelectable(false);
        }
    }

    private void applyDirection(T instance, JsonMap attrs) {
        String v = attrs.getString("direction");
        // "ltr" and "rtl" also replace the whole gravity, overriding any textAlign applied before
        // them; "inherit" changes only the direction.
        switch (v) {
            case "inherit":
                instance.setTextDirection(View.TEXT_DIRECTION_INHERIT);
                break;

            case "ltr":
                instance.setTextDirection(View.TEXT_DIRECTION_LTR);
                instance.setGravity(Gravity.LEFT);
                break;

            case "rtl":
                instance.setTextDirection(View.TEXT_DIRECTION_RTL);
                instance.setGravity(Gravity.RIGHT);
                break;
        }
    }

    private void applyWhiteSpace(T instance, JsonMap attrs) {
        String v = attrs.getString("whiteSpace");
        if (v == null) {
            return;
        }
        // Any value containing "nowrap" makes the view single-line. Anything else clears
        // single-line mode, which in a FitTextView also refits its line count.
        if (v.contains("nowrap")) {
            instance.setSingleLine(true);
        } else {
            instance.setSingleLine(false);
        }
    }

    private void applyFontSize(T instance, JsonMap attrs) {
        String v = attrs.getString("fontSize");
        CssValue v1 = ValueParser.parseValueItem(v);
        // The size goes through the style sheet's font-size conversion before TextStyler applies
        // it.
        TextStyler.applySizeUnit(instance, getPage().getStyleSheet().toFontSize(v1), false);
        // A stored line height is reapplied because numeric and fraction line heights scale with
        // text size: "1.5" is 24 px at size 16 and becomes 30 px at size 20.
        String tag = (String) instance.getTag(R.id.trn_tag_line_height);
        if (tag != null) {
            applyLineHeightValue(instance, tag);
        }
    }

    private void applyLineHeight(T instance, JsonMap attrs) {
        String v = attrs.getString("lineHeight");
        applyLineHeightValue(instance, v);
    }

    private void applyLineHeightValue(T instance, String v) {
        // -1 marks a value no branch could convert; such values return before the tag is written.
        int v1 = -1;
        if (StringUtils.isNumeric(v)) {
            // A bare number is a multiple of the text size: "1.5" at size 16 gives 24 px,
            // truncated to an int.
            v1 = (int) (Float.parseFloat(v) * instance.getTextSize());
        } else {
            CssValue value = ValueParser.parseValueItem(v);
            if (value.getUnitKind() == CssValue.KIND_LENGTH) {
                // A length goes through the style sheet's pixel conversion; a fraction is
                // multiplied by the text size like a bare number.
                v1 = getPage().getStyleSheet().toPixels(value).intValue();
            } else if (value.getUnitKind() == CssValue.KIND_FRACTION) {
                v1 = (int) (value.floatValue() * instance.getTextSize());
            }
        }
        if (v1 < 0) {
            return;
        }
        TextStyler.applyLineHeight(instance, v1);
        // The raw string, not the pixel result, is stored so applyFontSize can recompute it for a
        // new size.
        instance.setTag(R.id.trn_tag_line_height, v);
    }


    protected void applyTextAlign(T instance, JsonMap attrs) {
        String v = attrs.getString("textAlign");
        // Each case replaces the whole gravity, so it overrides an earlier direction setting;
        // values not listed change nothing.
        switch (v) {
            case "center":
                instance.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case "left":
                instance.setGravity(Gravity.LEFT);
                break;
            case "right":
                instance.setGravity(Gravity.RIGHT);
                break;
        }
    }

    private Object getText(T instance) {
        return TextStyler.getRawText(instance);
    }


    private Object getTextAlign(T instance) {

        int gravity = instance.getGravity();
        // Order matters: Gravity.RIGHT (0x05) contains the CENTER_HORIZONTAL bit (0x01), so
        // checking center first would report right-aligned text as "center". Gravity with none of
        // these bits falls back to "left".
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            return "left";
        }
        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            return "right";
        }

        if ((gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            return "center";
        }
        return "left";
    }


    private Object getTextColor(T instance) {
        // Returns the color currently drawn as an int, not the string that was applied.
        return instance.getCurrentTextColor();
    }

    private Object getHint(T instance) {
        CharSequence hint = instance.getHint();
        return hint == null ? null : hint.toString();
    }

    private Object getMaxLines(T instance) {
        int maxLines = instance.getMaxLines();
        // Integer.MAX_VALUE is the unlimited value applyMaxLines sets, so it is reported as null.
        return maxLines == Integer.MAX_VALUE ? null : maxLines;
    }

    private Object getLineHeight(T instance) {
        int lineHeight = instance.getLineHeight();
        // The line height in pixels, returned as a float.
        return (float) lineHeight;
    }

    @Override
    public void onBindView(T instance, JsonMap attrs) {
        for (String name : attrs.keySet()) {
            applyProperty(instance, name, attrs);
        }
    }

}
