/*
 * Parses a CSS transform value into a single BoxMetrics. parseTransform cuts the value into
 * function calls at each ')'. applyFunction splits each call into its name and argument text and
 * dispatches on the name, and every apply method writes into that same BoxMetrics. Rotation, scale
 * and translation use dedicated setters. matrix and the skew functions instead build a fresh
 * nine-entry row-major array for setOverrideValues. Unknown function names are ignored.
 */
package com.evdavex.stable.style2;

import com.evdavex.stable.textstyle.BoxMetrics;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.ValueParser;

public class TransformParser {


    // matrix(a, b, c, d, e, f) is laid out row by row as [a c e; b d f; 0 0 1]
    private static void applyMatrix(String propertyValue, BoxMetrics metrics){
        // Arguments are split on commas and parsed with Float.parseFloat, and each is wrapped by
        // CssValue.ofPercent. With fewer than six, metrics is left unchanged, and any beyond six
        // are ignored. Example: matrix(1,0,0,1,10,20) gives rows [1, 0, 10], [0, 1, 20] and
        // [EMPTY, EMPTY, FULL].
        String[] nums = propertyValue.split(",");
        if(nums != null && nums.length >=6){
            CssValue[] values = new CssValue[9];
            values[0] = CssValue.ofPercent(Float.parseFloat(nums[0]));
            values[1] = CssValue.ofPercent(Float.parseFloat(nums[2]));
            values[2] = CssValue.ofPercent(Float.parseFloat(nums[4]));

            values[3] = CssValue.ofPercent(Float.parseFloat(nums[1]));
            values[4] = CssValue.ofPercent(Float.parseFloat(nums[3]));
            values[5] = CssValue.ofPercent(Float.parseFloat(nums[5]));
            values[6] = BoxMetrics.EMPTY;
            values[7] = BoxMetrics.EMPTY;
            values[8] = BoxMetrics.FULL;

            metrics.setOverrideValues(values);
        }

    }


    public static BoxMetrics parseTransform(String propertyValue){
        BoxMetrics metrics = new BoxMetrics();
        String compact = ValueParser.splitFirstToken(propertyValue);
        // Example: "rotate(45deg)scale(2)" splits into "rotate(45deg" and "scale(2", and the ')'
        // that split removed is appended back before dispatch. String.split drops trailing empty
        // pieces, and a piece without '(' is skipped by applyFunction.
        String[] pieces = compact.split("\\)");
        for(int i = 0; i< pieces.length; i++) {
            String function = pieces[i] + ")";
            applyFunction(function, metrics);
        }

        return metrics;
    }

    /**
     * rotate and rotateZ both set the Z rotation, so whichever comes later in the value is the one
     * passed last to setRotateZ.
     */
    private static void applyRotate(String value, BoxMetrics box) {
        box.setRotateZ(parseLength(value));
    }

    private static void applyRotateX(String value, BoxMetrics box) {
        box.setRotateX(parseLength(value));
    }

    private static void applyRotateY(String value, BoxMetrics box) {
        box.setRotateY(parseLength(value));
    }

    private static void applyRotateZ(String value, BoxMetrics box) {
        box.setRotateZ(parseLength(value));
    }

    private static void applyScale(String value, BoxMetrics box) {

        CssValue[] values = ValueParser.parseValue(value).getChildren();
        CssValue x = values[0];
        // A single scale argument scales both axes.
        CssValue y = values.length > 1? values[1] : x;
        box.setScale(x, y);
    }

    /**
     * The other axis is passed as FULL. scaleY mirrors this with FULL for x.
     */
    private static void applyScaleX(String value, BoxMetrics box) {
        CssValue x = parseLength(value);
        box.setScale(x, BoxMetrics.FULL);
    }

    private static void applyScaleY(String value, BoxMetrics box) {
        CssValue y = parseLength(value);
        box.setScale(BoxMetrics.FULL, y);
    }

    private static void applyScaleZ(String value, BoxMetrics box) {
        CssValue z = parseLength(value);
        box.setScaleZ(z);
    }

    /**
     * x goes to row 0, column 1 and y to row 1, column 0, with FULL on the diagonal and EMPTY
     * elsewhere. A missing second argument makes y EMPTY.
     */
    private static void applySkew(String value, BoxMetrics box) {
        CssValue[] values = ValueParser.parseValue(value).getChildren();
        CssValue x = values[0];
        CssValue y = values.length > 1? values[1] : BoxMetrics.EMPTY;
        CssValue[] matrix = new CssValue[9];
        matrix[0] = BoxMetrics.FULL;
        matrix[1] = x;
        matrix[2] = BoxMetrics.EMPTY;

        matrix[3] = y;
        matrix[4] = BoxMetrics.FULL;
        matrix[5] = BoxMetrics.EMPTY;

        matrix[6] = BoxMetrics.EMPTY;
        matrix[7] = BoxMetrics.EMPTY;
        matrix[8] = BoxMetrics.FULL;

        box.setOverrideValues(matrix);
    }

    /**
     * Builds the same array as skew with y set to EMPTY. skewY below does the same with x set to
     * EMPTY.
     */
    private static void applySkewX(String value, BoxMetrics box) {

        CssValue x = parseLength(value);
        CssValue[] matrix = new CssValue[9];
        matrix[0] = BoxMetrics.FULL;
        matrix[1] = x;
        matrix[2] = BoxMetrics.EMPTY;

        matrix[3] = BoxMetrics.EMPTY;
        matrix[4] = BoxMetrics.FULL;
        matrix[5] = BoxMetrics.EMPTY;

        matrix[6] = BoxMetrics.EMPTY;
        matrix[7] = BoxMetrics.EMPTY;
        matrix[8] = BoxMetrics.FULL;

        box.setOverrideValues(matrix);
    }

    private static void applySkewY(String value, BoxMetrics box) {

        CssValue y = parseLength(value);
        CssValue[] matrix = new CssValue[9];
        matrix[0] = BoxMetrics.FULL;
        matrix[1] = BoxMetrics.EMPTY;
        matrix[2] = BoxMetrics.EMPTY;

        matrix[3] = y;
        matrix[4] = BoxMetrics.FULL;
        matrix[5] = BoxMetrics.EMPTY;

        matrix[6] = BoxMetrics.EMPTY;
        matrix[7] = BoxMetrics.EMPTY;
        matrix[8] = BoxMetrics.FULL;

        box.setOverrideValues(matrix);
    }

    /**
     * A missing second argument passes null for y, whereas translateX and translateY pass EMPTY
     * for the other axis.
     */
    private static void applyTranslate(String value, BoxMetrics box) {
        CssValue[] values = ValueParser.parseValue(value).getChildren();
        CssValue x = values[0];
        CssValue y = values.length > 1? values[1] : null;
        box.setTranslate(x,y);
    }

    private static void applyTranslateX(String value, BoxMetrics box) {
        CssValue x = parseLength(value);
        box.setTranslate(x,BoxMetrics.EMPTY);
    }

    private static void applyTranslateY(String value, BoxMetrics box) {
        CssValue y = parseLength(value);
        box.setTranslate(BoxMetrics.EMPTY, y);
    }

    private static void applyTranslateZ(String value, BoxMetrics box) {
        CssValue z = parseLength(value);
        box.setTranslateZ(z);
    }

    /**
     * The name is the text before the first '(' and the arguments run up to the first ')'. A null
     * call, or one without '(', is ignored. Names are matched exactly and case-sensitively, so
     * surrounding whitespace prevents a match.
     */
    private static void applyFunction(String function, BoxMetrics box) {
        int paramStart = function == null? -1 : function.indexOf('(');
        if(paramStart < 0) return;
        int paramEnd = function.indexOf(')');
        String name = function.substring(0, paramStart);
        String paramsStr = function.substring(paramStart+1, paramEnd);

        switch (name){
            case "matrix": applyMatrix(paramsStr, box);break;
            case "rotate": applyRotate(paramsStr, box);break;
            case "rotateX": applyRotateX(paramsStr, box);break;
            case "rotateY": applyRotateY(paramsStr, box);break;
            case "rotateZ": applyRotateZ(paramsStr, box);break;

            case "scale": applyScale(paramsStr, box);break;
            case "scaleX": applyScaleX(paramsStr, box);break;
            case "scaleY": applyScaleY(paramsStr, box);break;
            case "scaleZ": applyScaleZ(paramsStr, box);break;

            case "skew": applySkew(paramsStr, box);break;
            case "skewX": applySkewX(paramsStr, box);break;
            case "skewY": applySkewY(paramsStr, box);break;

            case "translate": applyTranslate(paramsStr, box);break;
            case "translateX": applyTranslateX(paramsStr, box);break;
            case "translateY": applyTranslateY(paramsStr, box);break;
            case "translateZ": applyTranslateZ(paramsStr, box);break;

        }

    }

    /**
     * Parses the whole argument text as one value item, so a single-argument function reads its
     * argument through here.
     */
    private static CssValue parseLength(String value) {
        return ValueParser.parseValueItem(value);
    }
}
