/*
 * Maps border-related names and keywords. It keeps a fixed list of camelCase border property names
 * for membership tests and a table from border-style keywords to integer codes. Its take methods
 * pick tokens out of a split shorthand value. takeBorderProperty and takeBorderStyle null out the
 * slot they accept so later passes skip it, while takeFirstNonNull only reads. An unknown style
 * keyword falls back to the same code as "none".
 */
package com.evdavex.stable.style2;

import com.evdavex.stable.textstyle.ColorParser;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class BorderStyles {
    /**
     * Entries are camelCase rather than hyphenated CSS names. isBorderProperty does an exact,
     * case-sensitive linear search through them.
     */
    static final List<String> BORDER_PROPERTIES = new ArrayList<>();

    static
    {
        BORDER_PROPERTIES.add("border");
        BORDER_PROPERTIES.add("borderLeft");
        BORDER_PROPERTIES.add("borderTop");
        BORDER_PROPERTIES.add("borderRight");
        BORDER_PROPERTIES.add("borderBottom");

        BORDER_PROPERTIES.add("borderWidth");
        BORDER_PROPERTIES.add("borderLeftWidth");
        BORDER_PROPERTIES.add("borderTopWidth");
        BORDER_PROPERTIES.add("borderRightWidth");
        BORDER_PROPERTIES.add("borderBottomWidth");

        BORDER_PROPERTIES.add("borderColor");
        BORDER_PROPERTIES.add("borderLeftColor");
        BORDER_PROPERTIES.add("borderTopColor");
        BORDER_PROPERTIES.add("borderRightColor");
        BORDER_PROPERTIES.add("borderBottomColor");

        BORDER_PROPERTIES.add("borderStyle");
        BORDER_PROPERTIES.add("borderLeftStyle");
        BORDER_PROPERTIES.add("borderTopStyle");
        BORDER_PROPERTIES.add("borderRightStyle");
        BORDER_PROPERTIES.add("borderBottomStyle");

        BORDER_PROPERTIES.add("borderRadius");
        BORDER_PROPERTIES.add("borderTopLeftRadius");
        BORDER_PROPERTIES.add("borderTopRightRadius");
        BORDER_PROPERTIES.add("borderBottomLeftRadius");
        BORDER_PROPERTIES.add("borderBottomRightRadius");

        BORDER_PROPERTIES.add("borderImage");
        BORDER_PROPERTIES.add("borderImageOutset");
        BORDER_PROPERTIES.add("borderImageRepeat");
        BORDER_PROPERTIES.add("borderImageSlice");
        BORDER_PROPERTIES.add("borderImageSource");
        BORDER_PROPERTIES.add("borderImageWidth");

    }
    public static boolean isBorderProperty(String name) {
        return BORDER_PROPERTIES.contains(name);
    }
    /**
     * Delegates, so it is true for empty text or for exactly "none".
     */
    public static boolean isEmptyOrNone(String str) {
        return DisplayStyles.isEmptyOrNone(str);
    }

    /**
     * "none" shares its code with the fallback in parseBorderStyle, so a caller cannot tell an
     * unknown keyword from "none".
     */
    static Hashtable<String, Integer> borderStyleCodes;
    static{
        borderStyleCodes = new Hashtable<>();
        borderStyleCodes.put("none", -12);
        borderStyleCodes.put("solid", 0);
        borderStyleCodes.put("hidden", 1);
        borderStyleCodes.put("dotted", 2);
        borderStyleCodes.put("dashed", 3);

        borderStyleCodes.put("double", 4);
        borderStyleCodes.put("groove", 5);
        borderStyleCodes.put("ridge", 6);
        borderStyleCodes.put("inset", 7);
        borderStyleCodes.put("outset", 8);
    }

    /**
     * Returns null for a keyword not in the table, which is how takeBorderStyle tells a miss from
     * a match.
     */
    private static Integer findBorderStyle(String str) {

        return borderStyleCodes.get(str);
    }

    /**
     * Example: "dashed" gives 3, while "wavy" is not in the table and gives -12.
     */
    public static Integer parseBorderStyle(String str) {
        Integer code = findBorderStyle(str);
        if(code != null) return code;
        return -12;
    }

    /**
     * Accepts only a token that ColorParser.isColor recognises, and consumes it. The array must
     * not be null, since there is no empty check here.
     */
    public static String takeBorderProperty(String[] cssValueStrings){
        for(int i = 0; i< cssValueStrings.length; i++) {
            String val = cssValueStrings[i];
            if (val != null && ColorParser.isColor(val)) {
                cssValueStrings[i] = null;
                return val;
            }
        }

        return null;
    }

    /**
     * Returns the first non-null token without clearing its slot, so repeated calls return the
     * same token.
     */
    public static String takeFirstNonNull(String[] cssValueStrings){
        for(int i = 0; i< cssValueStrings.length; i++) {
            String val = cssValueStrings[i];
            if (val != null) {
                return val;
            }
        }

        return null;
    }


    /**
     * Example: ["2px", "dotted", "red"] returns 2 and leaves ["2px", null, "red"]. If no token is
     * a known style, it returns null and the array is unchanged.
     */
    public static Integer takeBorderStyle(String[] values) {
        for(int i = 0; i< values.length; i++) {
            String val = values[i];
            if (val != null) {
                Integer code = findBorderStyle(val);
                if(code != null) {
                    values[i] = null;
                    return code;
                }
            }
        }

        return null;
    }
}
