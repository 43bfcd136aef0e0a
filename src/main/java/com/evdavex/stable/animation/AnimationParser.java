package com.evdavex.stable.animation;

/**
 * Reads the numeric codes of prompt and loading options, accepting the names of the animation
 * types as well as numbers.
 */
public class AnimationParser {

    /**
     * "zoom" is 1 and "fade" is 2, the styles LoadingView knows; a number is taken as it is.
     */
    public static int parseAnimationType(String value, int defaultValue) {
        if ("zoom".equals(value)) {
            return 1;
        }
        if ("fade".equals(value)) {
            return 2;
        }
        return parseInt(value, defaultValue);
    }

    /**
     * An empty or non-numeric value gives the default.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
