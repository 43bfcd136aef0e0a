/*
 * Holds a font description (family, size in pixels, weight, style, variant) parsed from a
 * CSS-style font shorthand, and turns it into an Android Typeface on demand. load splits the
 * string into items and classifies each one as style, weight, variant, size or family. It then
 * converts the size through the module's style sheet and caches the result per input string in a
 * static table. getTypeface builds the Typeface once, preferring a registered font for the family
 * and, on API 28 and later, applying the exact numeric weight. Cached instances are shared by
 * every caller that loads the same string, so a setter call changes them for all of those callers.
 */
package com.evdavex.stable.data;

import android.graphics.Typeface;
import android.os.Build;

import com.evdavex.stable.images.FontRegistry;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.ValueParser;
import com.evdavex.stable.util.StringUtils;

import java.util.Hashtable;

public class FontSpec {

    public static final Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;
    private String family = "sans-serif";
    /**
     * 7 * 1.5 gives 10.5, the same value as the "10.5px" fallback in load.
     */
    private Float size = (float) (7 * 1.5);
    /**
     * 400 is the normal weight; isBold treats 700 and above as bold.
     */
    private Integer weight = 400;
    private String style;
    private String variant;
    private Typeface typeface;

    public String getFamily() {
        return family;
    }

    public Float getSize() {
        return size;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    //Method to get the font weight of the font as integer
    public int getWeight() {
        return weight;
    }

    //Method to check if the font is bold
    public boolean isBold() {
        return weight >= 700;
    }


    //Checks if two font objects are equal
    @Override
    public boolean equals(Object o) {
        // Variant takes no part in equality, which matches hashCode.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FontSpec f = (FontSpec) o;

        if (family != null ? !family.equals(f.family) : f.family != null) return false;
        if (size != null ? !size.equals(f.size) : f.size != null) return false;
        if (style != null ? !style.equals(f.style) : f.style != null) return false;
        return weight != null ? weight.equals(f.weight) : f.weight == null;
    }

    // Method to determine if the font style is italic or oblique
    public boolean isItalic() {
        // Any other style, including null or "normal", counts as upright.
        return style != null && (style.equals("italic") || style.equals("oblique"));
    }

    // Method to determine if the font variant is small-caps
    public boolean isSmallCaps() {
        return variant != null && variant.equals("small-caps");
    }

    //Returns a hashcode for these Font items
    @Override
    public int hashCode() {
        int result = family != null ? family.hashCode() : 0;
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (weight != null ? weight.hashCode() : 0);
        result = 31 * result + (style != null ? style.hashCode() : 0);
        return result;
    }

    //Returns a string representation of the font details
    @Override
    public String toString() {
        return "Font{" +
                "family=" + family +
                ", size=" + size +
                ", weight=" + weight +
                ", style=" + style +
                ", variant=" + variant +
                '}';
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public Typeface getTypeface() {
        // Built from the values current at the first call and reused afterward; setters called
        // later don't clear it.
        if (typeface == null) {
            typeface = createTypeface(getFamily(), isItalic(), isBold(), getWeight());
        }
        return typeface;
    }

    public void setSize(Float size) {
        this.size = size;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }


    private static Typeface createTypeface(String family, boolean isItalic, boolean isBold, int weight) {
        //create style flags for the typeface
        int flags = buildStyleFlags(isBold, isItalic);
        Typeface baseTypeface;

        // Fonts the page registered by name come first; the family may be null.
        Typeface mappedTypeface = family != null ? FontRegistry.getTypefaces().get(family) : null;
        if (mappedTypeface != null) {
            baseTypeface = Typeface.create(mappedTypeface, flags);
        } else {
            // Otherwise the lowercased family name is resolved by the platform, and a null family
            // is passed through as null.
            baseTypeface = Typeface.create(family != null ? family.toLowerCase() : family, flags);
        }

        // Before API 28 only the bold and italic flags apply, so a weight of 500 renders as
        // regular and 900 as bold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            baseTypeface = Typeface.create(baseTypeface, weight, isItalic);
        }

        return baseTypeface;
    }

    /**
     * Keyed by the exact input string, so the same font written with different spacing gets its
     * own entry.
     */
    private static Hashtable<String, FontSpec> cache = new Hashtable<String, FontSpec>();

    //Parses a CSS font string; valid results are cached
    public static FontSpec load(ModuleContext moduleContext, String font) {
        FontSpec cached = cache.get(font);
        if (cached != null) {
            return cached;
        }

        FontSpec result = new FontSpec();

        String[] items = ValueParser.splitValues(font);
        // When the split result is null or has fewer than two items, the default FontSpec is
        // returned and nothing is cached.
        if (items != null && items.length >= 2) { // At least 'font-size' and 'font-family' should be present.
            String fontStyle = null, fontVariant = null;
            int fontWeight = 400;
            String size = null, family = null;

            // Index of the size item; the family must follow it.
            int sizeItemIndex = -1;

            // Iterate over the items and assign the font details.
            for (int i = 0; i < items.length; i++) {
                String f = items[i];
                switch (f) {
                    case "italic":
                    case "oblique":
                        fontStyle = f;
                        break;
                    case "normal":
                        break;
                    case "bold":
                    // "bolder" and "lighter" map to fixed weights, not to weights relative to any
                    // parent font.
                    case "bolder":
                    case "700":
                        fontWeight = 700;
                        break;
                    case "lighter":
                    case "100":
                        fontWeight = 100;
                        break;
                    case "200":
                        fontWeight = 200;
                        break;
                    case "300":
                        fontWeight = 300;
                        break;
                    case "500":
                        fontWeight = 500;
                        break;
                    case "600":
                        fontWeight = 600;
                        break;
                    case "800":
                        fontWeight = 800;
                        break;
                    case "900":
                        fontWeight = 900;
                        break;
                    case "small-caps":
                        fontVariant = f;
                        break;
                    default:
                        // An item that starts with a digit and ends with a letter, such as "12px"
                        // or "1.5em", is the size. Any other unrecognized item becomes the family,
                        // so the last such item wins.
                        char first = f.charAt(0), last = f.charAt(f.length() - 1);
                        if (StringUtils.isDigit(first) && StringUtils.isLetter(last)) {
                            sizeItemIndex = i;
                            size = f;
                        } else {
                            family = f;
                        }
                        break;
                }
            }

            // The size must be present and must be followed by at least one more item. "bold 12px
            // Arial" passes with the size at index 1 of 3. "Arial 12px" fails because the size is
            // last, so the default spec is returned uncached.
            if (sizeItemIndex < 0 || sizeItemIndex == items.length - 1) {
                return result; // Ignore invalid font string.
            }

            if (fontVariant == null) fontVariant = "normal";
            if (size == null) size = "10.5px";
            // Applies when no family item appears at all, as in "12px bold".
            if (family == null) family = "sans-serif";

            result.setStyle(fontStyle != null ? fontStyle : "normal");
            result.setVariant(fontVariant);
            result.setWeight(fontWeight);
            result.setFamily(family);
            CssValue sizeStyleValueItem = ValueParser.parseValueItem(size);
            // The size text is parsed as a CSS value and converted to pixels by the module's style
            // sheet.
            result.setSize(Float.valueOf(moduleContext.getStyleSheet().toPixels(sizeStyleValueItem).floatValue()));

            // Only strings that pass the checks above are cached.
            cache.put(font, result);
        }
        return result;
    }

    // Build style flags for typeface creation
    private static int buildStyleFlags(boolean isBold, boolean isItalic) {
        // Typeface.NORMAL is 0, so setting both bits gives the combined bold-italic style.
        int flags = Typeface.NORMAL;

        if (isBold) flags |= Typeface.BOLD;
        if (isItalic) flags |= Typeface.ITALIC;

        return flags;
    }
}
