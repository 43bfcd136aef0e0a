package com.evdavex.stable.dialog3;

import com.evdavex.stable.widget4.ScreenMetrics;

/**
 * Colors of one action sheet; the sizes are shared by every sheet. The item spacing is the width
 * of the gray divider lines between rows.
 */
public class Style {
    public static float cornerRadius = ScreenMetrics.dpToPx(10f);
    public static int itemSpacing = 1;
    public static int panelPadding = ScreenMetrics.dpToPx(8);

    public int dimColor = 0x66000000;
    public int textColor = 0xff333333;
    public int pressedTextColor = 0xff333333;
    public int backgroundColor = 0xffffffff;
    public int pressedBackgroundColor = 0xffe5e5e5;
    public int titleTextColor = 0xff8f8f8f;
}
