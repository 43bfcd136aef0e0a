/*
 * Applies style and content keys from a JsonMap to a TextNode and reads some of them back.
 * onBindView walks the map's keys and applyStyle sends each one to a single apply method. Keys are
 * therefore applied in keySet order, and a later key can override an earlier one. The placeholder
 * text, colour and size share one StyledText kept in the view's tag, so the placeholder,
 * placeholder-class and placeholder-style keys combine in any order. getProperty reports the
 * view's current state rather than the values in the map.
 */
package com.evdavex.stable.text2;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.evdavex.stable.R;
import com.evdavex.stable.text3.StyledText;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.textstyle.StyleResult;
import com.evdavex.stable.textstyle.ValueParser;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;
import com.evdavex.stable.view.ViewUtils;

/**
 * The `TextStyleHandler` class is responsible for binding and managing properties of the text view.
 * It handles text-related properties such as text, alignment, decoration, shadow and placeholder.
 *
 * @param <T> The type of text view on which this handler operates.
 */
public class TextStyleHandler<T extends TextNode> extends ViewComponent<T> {

    /**
     * Creates an instance of the `TextStyleHandler`.
     *
     * @param context The ModuleContext for this handler.
     */
    public TextStyleHandler(ModuleContext context) {
        super(context);
    }

    /**
     * Applies placeholder styling (color and font size) to a text view.
     *
     * @param view    The text view to which the style will be applied.
     * @param sheetId The style values to apply; nothing is done if null.
     */
    private void applyTagStyle(TextNode view, JsonMap sheetId) {
        // A class or inline style that resolved to nothing leaves the placeholder as it is.
        if (sheetId == null) {
            return;
        }
        // Reuses the StyledText that applyPlaceholder may have stored, so styling keeps the
        // placeholder text. If none exists yet, it starts with empty text that a later placeholder
        // key fills in.
        StyledText styledText = (StyledText) view.getTag(R.id.tag_styled_text);
        if (styledText == null) {
            styledText = new StyledText("");
            view.setTag(R.id.tag_styled_text, styledText);
        }

        String value = sheetId.getString("color");
        // A colour that does not parse leaves the previous placeholder colour.
        Integer color = ColorParser.parseOrNull(value);
        if (color != null) {
            styledText.setTextColor(color);
        }

        value = sheetId.getString("fontSize");
        CssValue fsize = ValueParser.parseValueItem(value);
        // A size that does not parse leaves the previous placeholder size.
        if (fsize != null) {
            styledText.setTextSize(fsize.intValue());
        }
        // The placeholder is rebuilt after each change, so text and style are always shown
        // together.
        CharSequence charSequence = styledText.build();
        view.setPlaceholder(charSequence);
    }


    /**
     * Updates the text displayed in the text view with the given text.
     *
     * @param view  The text view to update.
     * @param modifier The JsonMap containing the text.
     */
    protected void applyText(TextNode view, JsonMap modifier) {
        String value = modifier.getString("text");
        view.setTextValue(value);
    }

    /**
     * Returns the text displayed in the text view.
     *
     * @param view The text view.
     */
    private Object getText(TextNode view) {
        return view.getTextValue();
    }

    /**
     * Updates the text alignment of the text view using the provided key-value pair.
     *
     * @param view        The text view to update.
     * @param modifier The JsonMap containing the alignment value.
     */
    protected void applyTextAlign(TextNode view, JsonMap modifier) {
        String value = modifier.getString("textAlign");
        // Only right, left and center change the gravity; other values leave it unchanged.
        switch (value) {
            case "right":
                view.setTextGravity(Gravity.RIGHT);
                break;
            case "left":
                view.setTextGravity(Gravity.LEFT);
                break;
            case "center":
                view.setTextGravity(Gravity.CENTER_HORIZONTAL);
                break;
        }
    }

    /**
     * Returns the current text alignment as a string.
     *
     * @param view The text view to retrieve the alignment from.
     * @return The current text alignment as a string (e.g., "center", "right", "left").
     */
    private Object getTextAlign(TextNode view) {
        // Gravity.LEFT (3) and RIGHT (5) both contain the CENTER_HORIZONTAL bit (1), so each test
        // compares the whole mask and center is tested last. For example, RIGHT gives 5 & 3 = 1,
        // not 3, so it falls through to the right test, and CENTER_HORIZONTAL fails both side
        // tests. Anything unmatched reports left.
        int alignment = view.getTextGravity();
        if ((alignment & Gravity.LEFT) == Gravity.LEFT) {
            return "left";
        }
        if ((alignment & Gravity.RIGHT) == Gravity.RIGHT) {
            return "right";
        }
        if ((alignment & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL) {
            return "center";
        }
        return "left";
    }

    private void applyDirection(TextNode view, JsonMap modifier) {
        String direction = modifier.getString("direction");
        // Besides the direction, ltr and rtl also set left or right gravity, which overwrites a
        // textAlign applied earlier from the same map; inherit keeps the gravity.
        switch (direction) {
            case "ltr":
                view.setTextDirection(View.TEXT_DIRECTION_LTR);
                view.setTextGravity(Gravity.LEFT);
                break;

            case "rtl":
                view.setTextDirection(View.TEXT_DIRECTION_RTL);
                view.setTextGravity(Gravity.RIGHT);
                break;

            case "inherit":
                view.setTextDirection(View.TEXT_DIRECTION_INHERIT);
                break;
        }
    }

    private void applyLineHeight(TextNode view, JsonMap modifier) {
        String value = modifier.getString("lineHeight");
        applyLineHeightValue(view, value);
    }


    /**
     * Returns the current text color.
     *
     * @param view The text view to retrieve the text color from.
     * @return The current text color.
     */
    private Object getColor(TextNode view) {
        return view.getTextColor();
    }

    private void applyColor(TextNode view, JsonMap modifier) {
        // A colour that does not parse leaves the current text colour. A valid one becomes a
        // single-state list, so every view state uses it.
        Integer color = ColorParser.parseOrNull(modifier.getString("color"));
        if (color != null) {
            view.setTextColor(ColorStateList.valueOf(color));
        }
    }

    /**
     * A missing or null value lifts the limit, as 0 lines do for the layout.
     */
    private void applyMaxLines(TextNode view, JsonMap modifier) {
        Integer maxLines = modifier.getInteger("maxLines");
        view.setMaxLines(maxLines != null ? maxLines : 0);
    }

    private Object getMaxLines(TextNode view) {
        int maxLines = view.getMaxLines();
        // A limit of 0 or less reads back as null, mirroring applyMaxLines, which stores 0 for no
        // limit.
        return maxLines > 0 ? maxLines : null;
    }

    private void applyPlaceholder(TextNode view, JsonMap modifier) {
        String value = modifier.getString("placeholder");
        // Shares the tag with applyTagStyle, so colour and size from the placeholder styles
        // survive a text change.
        StyledText styledText = (StyledText) view.getTag(R.id.tag_styled_text);
        if (styledText == null) {
            styledText = new StyledText(value);
            view.setTag(R.id.tag_styled_text, styledText);
        }
        styledText.setText(value);
        CharSequence charSequence = styledText.build();
        view.setPlaceholder(charSequence);

    }

    private Object getPlaceholder(TextNode view) {
        StyledText styledText = (StyledText) view.getTag(R.id.tag_styled_text);
        // Returns plain text only, because toString drops the colour and size spans.
        return styledText != null ? styledText.build().toString() : null;
    }

    /**
     * A bare number multiplies the text size and a length is taken in pixels; the difference to
     * the font's own line height goes between the lines.
     */
    private void applyLineHeightValue(TextNode view, String value) {
        if (value == null) {
            return;
        }
        float lineHeight;
        // A bare number scales the current text size, e.g. 1.5 at 20 px text gives 30 px. A
        // fontSize applied later does not recompute this value.
        if (StringUtils.isNumeric(value)) {
            lineHeight = Float.parseFloat(value) * view.getTextSize();
        } else {
            CssValue css = ValueParser.parseValueItem(value);
            // Values that are neither a number nor a length are ignored.
            if (css == null || css.getUnitKind() != CssValue.KIND_LENGTH) {
                return;
            }
            lineHeight = getPage().getStyleSheet().toPixels(css);
        }
        // Only the excess over the font's own spacing is added: for 30 px wanted and 23 px font
        // spacing, 7 px go between lines. A smaller wanted height gives a negative value.
        view.setLineSpacing(lineHeight - view.getPaint().getFontSpacing());
    }

    private Object getLineHeight(TextNode view) {
        // Reports the height the view computes, as a float, not the value that was given.
        return (float) view.getLineHeight();
    }

    private void applyLetterSpacing(TextNode view, JsonMap modifier) {
        int letterSpacing = getIntAttribute(modifier, "letterSpacing");
        // The pixel value is divided by the text size, e.g. 2 px at 20 px text gives 0.1, so the
        // spacing is relative to the text size at the time it is applied.
        view.setLetterSpacing((float) (letterSpacing / view.getTextSize()));
    }

    private void applyWordBreak(TextNode view, JsonMap modifier) {
        String value = modifier.getString("wordBreak");
        switch (value) {
            case "normal":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                }
                break;
            // Break strategies exist from API 23 on, and older devices keep their default.
            // break-all maps to high-quality breaking and keep-all to balanced.
            case "break-all":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
                }
                break;

            case "keep-all":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.setBreakStrategy(Layout.BREAK_STRATEGY_BALANCED);
                }
                break;
        }
    }

    private void applyTextOverflow(TextNode view, JsonMap modifier) {
        String value = modifier.getString("textOverflow");
        switch (value) {
            // Only ellipsis is handled, truncating at the end; other values leave the current
            // setting in place.
            case "ellipsis":
                view.setEllipsize(TextUtils.TruncateAt.END);
                break;
        }
    }

    private void applyWhiteSpace(TextNode view, JsonMap modifier) {
        String value = modifier.getString("whiteSpace");
        if (value == null) {
            return;
        }
        // Any value containing nowrap makes the text single-line, and every other value allows
        // wrapping again.
        if (value.contains("nowrap")) {
            view.setSingleLine(true);
        } else {
            view.setSingleLine(false);
        }
    }

    private void applyFontFamily(TextNode view, JsonMap modifier) {

    }

    private void applyFontSize(TextNode view, JsonMap modifier) {
        CssValue size = ValueParser.parseValueItem(modifier.getString("fontSize"));
        if (size != null) {
            // The size is resolved through the style sheet and converted to pixels; a value that
            // does not parse leaves the size unchanged.
            view.setTextSize(StyleResolver.floatToPx(getPage().getStyleSheet().toFontSize(size)));
        }
    }

    private void applyFontStyle(TextNode view, JsonMap modifier) {

    }

    /**
     * "bold", "bolder" and weights from 600 up are drawn bold, anything else normal.
     */
    private void applyFontWeight(TextNode view, JsonMap modifier) {
        String weight = modifier.getString("fontWeight");
        boolean bold = "bold".equals(weight) || "bolder".equals(weight)
                || (StringUtils.isNumeric(weight) && Float.parseFloat(weight) >= 600);
        // The current typeface is passed back in, so only the bold style changes and the font
        // family stays.
        view.setTypefaceStyle(view.getPaint().getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void applyTextDecoration(TextNode view, JsonMap modifier) {
        String value = modifier.getString("textDecoration");
        // Values other than these two, such as none, leave the paint flags as they are.
        switch (value) {
            case "underline":
                // Each decoration replaces the other, and the other paint flags stay; antialiasing
                // is turned on as well. Underline and strike-through cannot both apply.
                view.getPaint().setFlags(view.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
                view.getPaint().setAntiAlias(true);
                break;
            case "line-through":
                view.getPaint().setFlags(view.getPaint().getFlags() & ~Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                view.getPaint().setAntiAlias(true);
                break;
        }
    }

    private void applyContent(TextNode view, JsonMap modifier) {

    }

    private void applyMarkupEnabled(TextNode view, JsonMap modifier) {

    }

    private void applyPlaceholderClass(TextNode view, JsonMap modifier) {
        String className = modifier.getString("placeholder-class");
        String name = ViewUtils.getBindingName(view);
        // Looks up the named class for this view's binding name in the style sheet. When no style
        // is found, applyTagStyle receives null and does nothing.
        StyleResult result = getPage().getStyleSheet().findClassStyle(name, className);
        JsonMap styles = null;
        if (result != null) {
            styles = result.getStyleAttributes();
        }
        applyTagStyle(view, styles);
    }

    private void applyPlaceholderStyle(TextNode view, JsonMap modifier) {
        // The inline declaration string is parsed into a JsonMap, the same type a class style
        // yields.
        JsonMap style = StyleResolver.parseDeclarations(modifier.getString("placeholder-style"));
        applyTagStyle(view, style);
    }

    private void applyTextIndent(TextNode view, JsonMap modifier) {

    }

    private void applyTextShadow(TextNode view, JsonMap modifier) {
        String[] values = ValueParser.splitValues(modifier.getString("textShadow"));
        // These defaults apply when the shadow string omits a part: radius 1, no offset and the
        // parser's default colour.
        int shadowRadius = 1, shadowDx = 0, shadowDy = 0;
        int shadowColor = ColorParser.DEFAULT_COLOR;
        // Fewer than two parts cannot supply both offsets, so the current shadow stays.
        if (values.length < 2) {
            return;
        }

        // Four or more parts are read as dx, dy, radius and colour, and any parts after the fourth
        // are ignored.
        if (values.length > 3) {
            shadowDx = resolveDimension(values[0]);
            shadowDy = resolveDimension(values[1]);
            shadowRadius = resolveDimension(values[2]);
            shadowColor = ColorParser.parse(values[3], shadowColor);

        } else if (values.length > 2) {
            shadowDx = resolveDimension(values[0]);
            shadowDy = resolveDimension(values[1]);
            String value = values[2];
            // With three parts, the third is taken as the colour if it parses as one and as the
            // radius otherwise; a colour there keeps the default radius of 1.
            if (ColorParser.isColor(value)) {
                shadowColor = ColorParser.parse(value, shadowColor);
            } else {
                shadowRadius = resolveDimension(value);
            }
        } else {
            // Two parts set only the offsets.
            shadowDx = resolveDimension(values[0]);
            shadowDy = resolveDimension(values[1]);
        }
        view.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    private void applyUnicodeBidi(TextNode view, JsonMap modifier) {

    }

    private void applyUserSelect(TextNode view, JsonMap modifier) {

    }

    @Override
    public void onBindView(final TextNode view, JsonMap modifier) {
        // Each key is applied on its own in the map's key order; direction and lineHeight depend
        // on that order, as noted above.
        for (String key : modifier.keySet()) {
            applyStyle(view, key, modifier);
        }
    }


    /**
     * Public so a single key can be applied again without binding the whole map; keys with no case
     * are ignored.
     */
    public void applyStyle(TextNode view, String key, JsonMap modifier) {
        switch (key) {
            case "color":
                applyColor(view, modifier);
                break;
            case "textAlign":
                applyTextAlign(view, modifier);
                break;
            case "letterSpacing":
                applyLetterSpacing(view, modifier);
                break;
            case "wordBreak":
                applyWordBreak(view, modifier);
                break;
            case "textOverflow":
                applyTextOverflow(view, modifier);
                break;
            case "whiteSpace":
                applyWhiteSpace(view, modifier);
                break;
            case "fontFamily":
                applyFontFamily(view, modifier);
                break;
            case "fontSize":
                applyFontSize(view, modifier);
                break;
            case "fontStyle":
                applyFontStyle(view, modifier);
                break;
            case "fontWeight":
                applyFontWeight(view, modifier);
                break;
            case "textDecoration":
                applyTextDecoration(view, modifier);
                break;
            case "markupEnabled":
                applyMarkupEnabled(view, modifier);
                break;
            case "content":
                applyContent(view, modifier);
                break;
            case "placeholder":
                applyPlaceholder(view, modifier);
                break;
            case "placeholder-class":
                applyPlaceholderClass(view, modifier);
                break;
            case "placeholder-style":
                applyPlaceholderStyle(view, modifier);
                break;
            case "lineHeight":
                applyLineHeight(view, modifier);
                break;
            case "text":
                applyText(view, modifier);
                break;
            case "textIndent":
                applyTextIndent(view, modifier);
                break;
            case "textShadow":
                applyTextShadow(view, modifier);
                break;
            case "fontVariant":
                applyFontVariant(view, modifier);
                break;
            case "maxLines":
                applyMaxLines(view, modifier);
                break;
            case "userSelect":
                applyUserSelect(view, modifier);
                break;
            case "unicodeBidi":
                applyUnicodeBidi(view, modifier);
                break;
            case "direction":
                applyDirection(view, modifier);
                break;
        }
    }

    private void applyFontVariant(TextNode view, JsonMap modifier) {
        String value = modifier.getString("fontVariant");
        switch (value) {
            case "normal":
                // Font feature settings exist from API 21 on, where the values are passed straight
                // through; older devices are left as they are.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setFontFeatureSettings("normal");
                }
                break;
            case "small-caps":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setFontFeatureSettings("smcp");
                }
                break;
        }
    }


    /**
     * Returns the current value of a specified property of a text view.
     *
     * @param view    The text view.
     * @param name The name of the property to retrieve.
     * @return The current value of the specified property.
     */
    @Override
    public Object getProperty(T view, String name) {
        // text and value are two names for the same getter, and any other name goes to the base
        // class.
        switch (name) {
            case "color":
                return getColor(view);

            case "textAlign":
                return getTextAlign(view);

            case "lineHeight":
                return getLineHeight(view);

            case "maxLines":
                return getMaxLines(view);

            case "placeholder":
                return getPlaceholder(view);

            case "text":
            case "value":
                return getText(view);

            default:
                return super.getProperty(view, name);

        }
    }

}
