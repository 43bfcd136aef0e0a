/*
 * Maps the five side and center keywords to android.view.Gravity constants, and returns null for
 * anything else so callers such as DisplayStyles can try their own keywords next.
 */
package com.evdavex.stable.style2;

public class PositionStyles {
    public static Integer parsePositionGravity(String str) {
        // Treating null as empty means null input yields null instead of throwing.
        if(str == null) str = "";
        switch (str){
            case "left":  return android.view.Gravity.LEFT;
            case "right": return android.view.Gravity.RIGHT;
            case "top": return android.view.Gravity.TOP;
            case "bottom": return android.view.Gravity.BOTTOM;
            case "center": return android.view.Gravity.CENTER;
        }
        return null;
    }
}
