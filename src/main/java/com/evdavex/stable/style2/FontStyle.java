/*
 * Holds a font description whose four fields stay null until set, so null means "unspecified"
 * rather than a default value. Instances are built one setter at a time or from a JsonMap. They
 * compare and hash by all four fields, and they answer the bold and italic tests from weight and
 * style. Two static helpers handle a hex-escaped family name and em-to-pixel conversion.
 */
package com.evdavex.stable.style2;

import android.graphics.Typeface;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.textstyle.ValueParser;

public class FontStyle {
    /**
     * Every field is a boxed type so that null can mark it as unset.
     */
    private String family;
    private Float size;
    private Integer weight;
    private Integer style;
    public Float getSize() {
        return size;
    }
    public static final int DEFAULT_FONT_SIZE = ColorParser.DEFAULT_FONT_SIZE;
    public void setFamily(String detail){
        this.family = detail;
    }
    public boolean isItalic() {
        // style is a Typeface style, such as Typeface.ITALIC or Typeface.BOLD_ITALIC.
        return style != null && (style & Typeface.ITALIC) != 0;
    }


    /**
     * Two fonts are equal only when each field is equal or both are null, so an unset size never
     * equals a set one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontStyle font = (FontStyle) o;

        if (family != null ? !family.equals(font.family) : font.family != null) return false;
        if (size != null ? !size.equals(font.size) : font.size != null) return false;
        if (style != null ? !style.equals(font.style) : font.style != null) return false;
        return weight != null ? weight.equals(font.weight) : font.weight == null;

    }

    /**
     * Uses the same four fields as equals, so fonts that are equal also hash alike.
     */
    @Override
    public int hashCode() {
        int result = family != null ? family.hashCode() : 0;
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (weight != null ? weight.hashCode() : 0);
        result = 31 * result + (style != null ? style.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Font{" +
                "family=" + family
                + ", size=" + size +
                ", weight='" + weight + '\'' +
                ", style='" + style + '\'' +
                '}';
    }
    public void setStyle(int style) {
        this.style = style;
    }
    public void setSize(float size) {
        this.size = size;
    }
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Reads fontSize as an integer, so fractional sizes are lost; a missing key leaves its field
     * unset.
     */
    public static FontStyle fromJsonObject(JsonMap json){
        // A null map gives null rather than an empty font. Each integer key is read twice: once to
        // test it and once to set it.
        if(json == null) return null;
        FontStyle font = new FontStyle();
        font.setFamily(json.getString("family"));
        if (json.getInteger("weight") != null) font.setWeight(json.getInteger("weight"));
        if (json.getInteger("style") != null) font.setStyle(json.getInteger("style"));
        if (json.getInteger("fontSize") != null) font.setSize(json.getInteger("fontSize"));
        return font;
    }

    public boolean isBold() {
        // Weight 700 and heavier counts as bold, as in FontSpec.
        return weight != null && weight >= 700;
    }


    // A family written as "\XXXX" is a single hex-escaped character.
    public static String unescapeFamily(String originFont2) {
        // The unquoted text must not be empty, or charAt(0) throws.
        String unquote = ValueParser.unquote(originFont2);
        if('\\' != unquote.charAt(0)){
            return unquote;
        }
        // Example: a backslash followed by "41" parses 41 in base 16 to 65 and returns "A". Any
        // non-hex character after the backslash throws NumberFormatException.
        return String.valueOf((char)Integer.parseInt(unquote.substring(1), 16));
    }

    /**
     * Uses a fixed 16 pixels per em, so 1.5 gives 24.
     */
    public static float emToPx(float num){
        return 16 * num;
    }
}
