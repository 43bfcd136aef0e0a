/*
 * Shows a short text label on a rounded background whose offset, radius, font size, colors and
 * background come from JSON options. applyOptions reads each key with a default and converts dp
 * values through BaseTabBar.dpToPx. Colors go to setTextColor or setBackgroundColor; a background
 * string that is not a color becomes a drawable built by the TabBarOptions. The offsets and radius
 * are only stored here, in pixels, for callers to read back through the getters.
 */
package com.evdavex.stable.navigation;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.evdavex.stable.images.FontRegistry;
import com.evdavex.stable.query.JsonContext;
import com.evdavex.stable.util.StringUtils;

public class BadgeView extends TextView {
    private String backgroundKey;

    private int radius, textColor, backgroundColor;
    private int offsetX, offsetY;

    private float fontSize;
    private CharSequence text;

    public BadgeView(Context context) {
        super(context);

        textColor = 0xffffffff;
        fontSize = 12;

        // The starting look is font 12, black text and a red background; the white textColor set
        // just above is overwritten by setTextColor.
        setFontSize(12);
        setGravity(Gravity.CENTER);
        setTextColor(0xff000000);
        setBackgroundColor(0xFFFF0000);
        int padding = BaseTabBar.dpToPx(2);
        setPadding(padding, 0, padding, 0);
    }

    public void setLabel(String text) {
        this.text = text;
        super.setText(text);
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public void setBackgroundColor(int color) {
        // The drawable is rebuilt only when the color changes. Because the field starts at 0, a
        // first call with 0 (fully transparent) installs no background drawable.
        if (backgroundColor != color) {
            backgroundColor = color;
            PaintDrawable background = new PaintDrawable(backgroundColor);
            background.setCornerRadius(100f);
            setBackground(background);
        }
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        super.setTextColor(textColor);
    }

    /**
     * Takes the radius in dp and stores it in px. If the diameter is below the font size, the font
     * shrinks to 80% of the diameter: radius 5 gives diameter 10 < 12, so the font becomes 8.
     */
    public void setRadius(int radius) {
        if (radius * 2 < fontSize) {
            setFontSize(radius * 2 * .8f);
        }

        this.radius = BaseTabBar.dpToPx(radius);
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        FontRegistry.setTextSize(this, fontSize, false);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void applyOptions(JsonContext options, TabBarOptions barOptions) {
        // x and y default to 5 dp when absent or null.
        int offsetX = BaseTabBar.dpToPx(options.isNull("x") ? 5 : options.optInt("x"));
        if (this.offsetX != offsetX) {
            this.offsetX = offsetX;
        }

        int offsetY = BaseTabBar.dpToPx(options.isNull("y") ? 5 : options.optInt("y"));
        if (this.offsetY != offsetY) {
            this.offsetY = offsetY;
        }

        if (!options.isNull("fontSize")) {
            setFontSize((float) options.optInt("fontSize", 12));
        }

        // The radius defaults to 10 dp, and setRadius runs whenever the stored value differs from
        // it.
        int radius = options.isNull("radius") ? 10 : options.optInt("radius");
        if (getRadius() != radius) {
            setRadius(radius);
        }

        if (!options.isNull("color")) {
            setTextColor(WebPageWidget.parseColor(options.optString("color"), 0xFF000000));
        }

        if (!options.isNull("background")) {
            // A color string sets a solid background. Any other string is used as a key for
            // barOptions.createDrawable and remembered in backgroundKey, so repeating the same key
            // does not rebuild the drawable.
            String backgroundColor = options.optString("background", null);

            if (StringUtils.isColor(backgroundColor)) {
                setBackgroundColor(WebPageWidget.parseColor(backgroundColor, 0xFFFF0000));
            } else if (!backgroundColor.equals(backgroundKey)){
                backgroundKey = backgroundColor;
                setBackground(barOptions.createDrawable(backgroundColor, 0, 0, 0, 0));
            }
        }
    }
}
