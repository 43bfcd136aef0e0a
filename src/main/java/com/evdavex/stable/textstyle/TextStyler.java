package com.evdavex.stable.textstyle;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.widget.TextView;

import com.evdavex.stable.images.FontRegistry;
import com.pfl.nexparcel.R;

/**
 * Text styling helpers shared by the text components. The raw text last set through
 * setStyledText is kept in a view tag, so markup can be turned on or off later.
 */
public class TextStyler {

    /**
     * The look of text before any style: 16 css pixels, black.
     */
    public static void applyDefaultText(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ColorParser.DEFAULT_FONT_SIZE);
        view.setTextColor(ColorParser.DEFAULT_COLOR);
    }

    /**
     * Shows the text, as HTML markup when markup is on; with append it is added to the text shown.
     */
    public static void setStyledText(TextView view, String text, boolean markup, boolean append) {
        String raw = text == null ? "" : text;
        if (append) {
            Object old = getRawText(view);
            raw = (old == null ? "" : old.toString()) + raw;
        }
        view.setTag(R.color.notification_action_color_filter, raw);
        if (markup) {
            view.setText(Html.fromHtml(raw, Html.FROM_HTML_MODE_LEGACY));
        } else {
            view.setText(raw);
        }
    }

    public static boolean isMarkupEnabled(TextView view) {
        return Boolean.TRUE.equals(view.getTag(R.color.notification_icon_bg_color));
    }

    /**
     * The source text last set, markup included; the text shown when none was set.
     */
    public static Object getRawText(TextView view) {
        Object raw = view.getTag(R.color.notification_action_color_filter);
        return raw != null ? raw : getText(view);
    }

    /**
     * The text the view shows now, as typed by the user for an input.
     */
    public static String getText(TextView view) {
        CharSequence text = view.getText();
        return text == null ? null : text.toString();
    }

    /**
     * The colour of enabled text and the colour of disabled text.
     */
    public static void applyTextColors(TextView view, int color, int disabledColor) {
        view.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{disabledColor, color}));
    }

    /**
     * A font registered under the family name by images.FontRegistry, else the system family.
     */
    public static void applyFamily(TextView view, String family) {
        if (family == null) return;
        Typeface current = view.getTypeface();
        int style = current == null ? Typeface.NORMAL : current.getStyle();
        Typeface registered = FontRegistry.getTypefaces().get(family);
        view.setTypeface(Typeface.create(registered != null ? registered : Typeface.create(family, style), style));
    }

    /**
     * "italic" and "oblique" slant the text, "normal" straightens it.
     */
    public static void applyFontStyleName(TextView view, String name) {
        if (name == null) return;
        boolean italic = "italic".equals(name) || "oblique".equals(name);
        setStyleBit(view, Typeface.ITALIC, italic);
    }

    /**
     * "bold", "bolder" and weights from 600 up make bold text; other weights make regular text.
     */
    public static void applyFontWeight(TextView view, String weight) {
        if (weight == null) return;
        boolean bold = "bold".equals(weight) || "bolder".equals(weight);
        if (!bold) {
            try {
                bold = Integer.parseInt(weight.trim()) >= 600;
            } catch (NumberFormatException e) {
                bold = false;
            }
        }
        setStyleBit(view, Typeface.BOLD, bold);
    }

    /**
     * Sets a Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC) on the current family.
     */
    public static void applyWeight(TextView view, int style) {
        view.setTypeface(view.getTypeface(), style);
    }

    private static void setStyleBit(TextView view, int bit, boolean on) {
        Typeface current = view.getTypeface();
        int style = current == null ? Typeface.NORMAL : current.getStyle();
        style = on ? style | bit : style & ~bit;
        view.setTypeface(Typeface.create(current, style));
    }

    /**
     * Letter spacing in device pixels, turned into the em units of the view.
     */
    public static void applyLetterSpacing(TextView view, int px) {
        view.setLetterSpacing(px / view.getTextSize());
    }

    /**
     * A font size in css pixels, or in points when isPt is set.
     */
    public static void applySizeUnit(TextView view, float size, boolean isPt) {
        view.setTextSize(isPt ? TypedValue.COMPLEX_UNIT_PT : TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * A line height in device pixels: the gap beyond the font's own line height is added.
     */
    public static void applyLineHeight(TextView view, int px) {
        int fontHeight = view.getPaint().getFontMetricsInt(null);
        view.setLineSpacing(px - fontHeight, 1f);
    }
}
