/*
 * Helpers that pull background parts out of a shorthand value already split into tokens, and that
 * give a View a ShadowDrawable background. The take methods share one convention: each scans the
 * array in order, skips null slots, and writes null into the slot it accepts before returning, so
 * a caller can run several take methods over one array and each token is consumed at most once.
 * parseBackgroundImages only reads the array and never clears slots. getBackgroundDrawable is the
 * one method here that touches a View.
 */
package com.evdavex.stable.style2;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.evdavex.stable.border.ShadowDrawable;
import com.evdavex.stable.css.UrlUtils;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.CssValueList;
import com.evdavex.stable.textstyle.ValueParser;
import com.evdavex.stable.util.StringUtils;

public class BackgroundStyles {
    /**
     * A plain prefix test, so it is case-sensitive, and a null argument throws
     * NullPointerException.
     */
    public static boolean isLinearGradient(String str) {
        return str.startsWith("linear-gradient");
    }
    public static String takeBackgroundImage(String[] strArr){
        // A null or empty array yields null before any scan. The value returned is what parseUrl
        // produced, not the raw token.
        if(StringUtils.isEmptyArray(strArr)){
            return null;
        }
        for(int i = 0; i< strArr.length; i++){
            String s = strArr[i];
            if(s == null) continue;
            String image = parseBackgroundImage(s);
            if(image != null) {
                strArr[i] = null;
                return image;
            }
        }
        return null;
    }


    /**
     * A null result means the token is not a url, and takeBackgroundImage relies on that to move
     * on to the next slot.
     */
    public static String parseBackgroundImage(String str){

        return UrlUtils.parseUrl(str);
    }

    // Consumes the first non-null token that is a repeat keyword; other tokens are skipped.
    public static String takeBackgroundRepeat(String[] strArr){
        if(StringUtils.isEmptyArray(strArr)){
            return null;
        }
        // Every non-null token is tested until a repeat keyword is found.
        for(int i = 0; i< strArr.length; i++) {
            String str = strArr[i];
            if(str == null) continue;
            // Matching is exact and case-sensitive, so a token such as "Repeat" is left in place.
            switch (str) {
                case "repeat":
                    strArr[i] = null;
                    return "repeat";
                case "no-repeat":
                    strArr[i] = null;
                    return "no-repeat";
                case "repeat-x":
                    strArr[i] = null;
                    return "repeat-x";
                case "repeat-y":
                    strArr[i] = null;
                    return "repeat-y";
            }
            continue;
        }
        return null;
    }

    static final float[] colorBuffer = new float[4];

    /**
     * With init false, a View with no background is left alone and null is returned. With init
     * true, a default ShadowDrawable is created and installed. A background of any other Drawable
     * type is replaced by a default ShadowDrawable whatever init is, so the earlier drawable is
     * discarded.
     */
    public static ShadowDrawable getBackgroundDrawable(View view, boolean init){

        Drawable background = view.getBackground();
        if(background == null){
            if(!init) return null;
            try {
                ShadowDrawable drawable = ShadowDrawable.createDefault();
                background = drawable;
                view.setBackground(drawable);
                return drawable;
            }catch (Exception e){
                // If creation fails here, background stays null and the final cast returns null.
                e.printStackTrace();
            }
        } else {
            try {
                if(!(background instanceof ShadowDrawable)){
                    background = ShadowDrawable.createDefault();
                    view.setBackground(background);
                }
            }catch (Exception exception){
                exception.printStackTrace();
            }
        }

        return (ShadowDrawable)background;
    }


    /**
     * Collects, in order, every token that parseGradient accepts, and returns null for an empty
     * array or when nothing parses.
     */
    public static CssValue[] parseBackgroundImages(String[] strArr){
        if(StringUtils.isEmptyArray(strArr)){
            return null;
        }
        CssValueList list = new CssValueList(2);
        for(int i = 0; i< strArr.length; i++) {
            String str = strArr[i];
            if (str == null) continue;
            CssValue gradient = parseGradient(str);
            if(gradient != null){
                list.add(gradient);
            }
        }
        if(list.size() == 0){
            return null;
        }
        // The result always has two slots. For example, one parsed item gives [item, null], and
        // three give [first, second] with the third dropped.
        CssValue[] cssValues = new CssValue[2];
        if(1 <= list.size()){
            cssValues[0] = list.get(0);
        }
        // With two or more items the second slot takes the second item.
        if(2 <= list.size()){
            cssValues[1] = list.get(1);
        }
        return cssValues;
    }
    /**
     * Accepts whatever ValueParser.parseValueItem accepts, with no check that the value is a
     * gradient.
     */
    public static CssValue parseGradient(String object){
        return ValueParser.parseValueItem(object);
    }

    /**
     * Consumes the first token that ColorParser accepts as a color.
     */
    public static String takeColor(String[] split) {
        if(StringUtils.isEmptyArray(split)){
            return null;
        }
        for(int i = 0; i< split.length; i++){
            String s = split[i];
            if(s != null && ColorParser.isColor(s)){
                split[i] = null;
                return s;
            }
        }
        return null;
    }
}
