package com.evdavex.stable.color;

/**
 * The engine's fixed theme colours and a colour helper.
 */
public final class ThemeColors {

    /**
     * Background of windows, web views and window animations: white.
     */
    public static final int backgroundColor = 0xFFFFFFFF;

    private ThemeColors() {
    }

    /**
     * The colour with its alpha replaced (0 to 255; values outside are clamped).
     */
    public static int withAlpha(int color, int alpha) {
        int a = Math.max(0, Math.min(255, alpha));
        return (color & 0x00FFFFFF) | (a << 24);
    }
}
