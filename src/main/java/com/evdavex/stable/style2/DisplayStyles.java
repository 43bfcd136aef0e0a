/*
 * Turns a display, visibility or sizing keyword into an integer code, and holds the empty-or-none
 * test that BorderStyles also uses. Gravity words from PositionStyles are tried first, then this
 * class's own keywords, with 0 for anything unknown.
 */
package com.evdavex.stable.style2;

import com.evdavex.stable.util.StringUtils;

public class DisplayStyles extends PositionStyles{

    public static final Integer DEFAULT_DISPLAY = 0;

    public static boolean isEmptyOrNone(String str) {
        return StringUtils.isEmptyText(str) || "none".equals(str);
    }

    /**
     * Being static, this hides the parent method rather than overriding it. Example: "center"
     * returns Gravity.CENTER from the parent, "flex" returns -13, and null or "inline" returns
     * DEFAULT_DISPLAY.
     */
    public static Integer parsePositionGravity(String str) {
        if(str == null) str = "";
        Integer integer = PositionStyles.parsePositionGravity(str);
        if(integer != null) return integer;
        switch (str){
            case "auto":
                return -2;
            case "none":
                return -12;
            case "hidden":
                return 4;
            case "collapse":
                return 8;
            case "visible":
                return 0;
            case "block":
                return -14;
            case "flex":
                return -13;
            case "cover":
                return -15;
            case "contain":
                return -16;
        }

        return DEFAULT_DISPLAY;
    }
}
