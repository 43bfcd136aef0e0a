package com.evdavex.stable.svg;

import com.evdavex.stable.svgengine.TextScanner;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to contain the value of the "preserveAspectRatio" attribute as
 * defined in the SVG documentation.
 */
public class AspectRatio {

    /**
     * Alignment option specifying how to handle variations between
     * the aspect ratio of the <code>viewBox</code> and the aspect ratio
     * of the viewport.
     */
    public enum Alignment {
        none,        // Don't force uniform scaling. Scale the content to fit the viewport exactly.
        xMinYMin,    // Scale uniformly and position viewBox against top-left of viewport
        xMidYMin,    // Scale uniformly and position viewBox centered horizontally against top of viewport
        xMaxYMin,    // Scale uniformly and position viewBox against top-right of viewport
        xMinYMid,    // Scale uniformly and position viewBox centered vertically against left of viewport
        xMidYMid,    // Scale uniformly and position viewBox centered within viewport
        xMaxYMid,    // Scale uniformly and position viewBox centered vertically against right of viewport
        xMinYMax,    // Scale uniformly and position viewBox against bottom-left of viewport
        xMidYMax,    // Scale uniformly and position viewBox centered horizontally against bottom of viewport
        xMaxYMax     // Scale uniformly and position viewBox against bottom-right of viewport
    }

    /**
     * Scale option to specify how to scale the <code>viewBox</code> to fit the
     * viewport, when the aspect ratios don't match.
     */
    public enum Scale {
        meet,       // Cover the whole of the SVG's <code>viewBox</code> while not exceeding the bounds of the viewport.
        slice       // Ensure that the SVG's <code>viewBox</code> fills the viewport completely
    }

    /**
     * Keys match the SVG keyword spelling exactly and are case-sensitive; parseSpec looks
     * alignments up here.
     */
    private static final Map<String, Alignment> alignmentsByName = new HashMap<>(10);

    static {
        alignmentsByName.put("none", Alignment.none);
        alignmentsByName.put("xMinYMin", Alignment.xMinYMin);
        alignmentsByName.put("xMidYMin", Alignment.xMidYMin);
        alignmentsByName.put("xMaxYMin", Alignment.xMaxYMin);
        alignmentsByName.put("xMinYMid", Alignment.xMinYMid);
        alignmentsByName.put("xMidYMid", Alignment.xMidYMid);
        alignmentsByName.put("xMaxYMid", Alignment.xMaxYMid);
        alignmentsByName.put("xMinYMax", Alignment.xMinYMax);
        alignmentsByName.put("xMidYMax", Alignment.xMidYMax);
        alignmentsByName.put("xMaxYMax", Alignment.xMaxYMax);
    }

    private final Alignment alignment;
    private final Scale scale;

    /**
     * Package-private, so outside code gets instances only from parse or the constants below.
     */
    AspectRatio(Alignment alignment, Scale scale) {
        this.alignment = alignment;
        this.scale = scale;
    }

    /**
     * Represents the default value, with neither alignment nor scale set.
     */
    public static final AspectRatio DEFAULT = new AspectRatio(null, null);
    /**
     * A convenience <code>AspectRatio</code> set to the value "none".
     */
    public static final AspectRatio NONE = new AspectRatio(Alignment.none, null);
    /**
     * A convenience <code>AspectRatio</code> set to the value "xMidYMid meet".
     */
    public static final AspectRatio XMID_YMID_MEET = new AspectRatio(Alignment.xMidYMid, Scale.meet);
    /**
     * A convenience <code>AspectRatio</code> set to the value "xMinYMin meet".
     */
    public static final AspectRatio XMIN_YMIN_MEET = new AspectRatio(Alignment.xMinYMin, Scale.meet);
    /**
     * A convenience <code>AspectRatio</code> set to the value "xMaxYMax meet".
     */
    public static final AspectRatio XMAX_YMAX_MEET = new AspectRatio(Alignment.xMaxYMax, Scale.meet);
    /**
     * A convenience <code>AspectRatio</code> set to the value "xMidYMin meet".
     */
    public static final AspectRatio XMID_YMIN_MEET = new AspectRatio(Alignment.xMidYMin, Scale.meet);
    /**
     * A convenience <code>AspectRatio</code> set to the value "xMidYMax meet".
     */
    public static final AspectRatio XMID_YMAX_MEET = new AspectRatio(Alignment.xMidYMax, Scale.meet);
    /**
     * A convenience <code>AspectRatio</code> set to the value "xMidYMid slice".
     */
    public static final AspectRatio XMID_YMID_SLICE = new AspectRatio(Alignment.xMidYMid, Scale.slice);
    /**
     * A convenience <code>AspectRatio</code> set to the value "xMinYMin slice".
     */
    public static final AspectRatio XMIN_YMIN_SLICE = new AspectRatio(Alignment.xMinYMin, Scale.slice);

    /**
     * Get the "scale" part of the aspect ratio.
     *
     * @return a "scale" part of this AspectRatio
     */
    public Scale getScale() {
        return scale;
    }

    /**
     * Get the "alignment" part of the aspect ratio.
     *
     * @return a "alignment" part of this AspectRatio
     */
    public Alignment getAlignment() {
        return alignment;
    }

    @Override
    public boolean equals(Object aThat) {
        if (this == aThat) return true;
        if (aThat == null) return false;
        if (getClass() != aThat.getClass()) return false;

        AspectRatio that = (AspectRatio) aThat;
        // Enum parts compare by identity, and a null part equals only another null part, so
        // DEFAULT differs from NONE.
        return this.alignment == that.alignment && this.scale == that.scale;
    }

    @Override
    public String toString() {
        // A null part prints as "null", so DEFAULT prints as "null null".
        return alignment + " " + scale;
    }


    //===================================================

    /**
     * Parse a string containing a PreserveAspectRatio definition:
     * [ defer ]? <align> [ meet | slice ]?
     *
     * @param spec the string to be parsed
     * @return a newly created AspectRatio
     * @throws IllegalArgumentException if the string could not be parsed
     */
    public static AspectRatio parse(String spec)  {
        // Turns the checked parse error into an unchecked one, so callers need no throws clause.
        try {
            return parseSpec(spec);
        } catch (ParseException2 e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Accepts an optional leading "defer", which is skipped and not kept in the result.
     */
    private static AspectRatio parseSpec(String spec) throws ParseException2 {
        Alignment alignment;
        // Stays null when no scale word follows the alignment.
        Scale scale = null;
        TextScanner scan = new TextScanner(spec);
        scan.skipWhitespace();
        String word = scan.nextToken();
        if ("defer".equals(word)) {
            scan.skipWhitespace();
            word = scan.nextToken();
        }
        // A word that is not in the table gives a null alignment here instead of an error.
        alignment = alignmentsByName.get(word);

        // Only one token after the alignment is read; any text after "meet" or "slice" is not
        // examined.
        scan.skipWhitespace();
        if (!scan.empty()) {
            word = scan.nextToken();
            switch (word) {
                case "meet":
                    scale = Scale.meet;
                    break;
                case "slice":
                    scale = Scale.slice;
                    break;
                default:
                    // Any scale word other than "meet" or "slice" is rejected, and the message
                    // includes the whole input.
                    throw new ParseException2("Invalid preserveAspectRatio definition: " + spec);
            }
        }
        return new AspectRatio(alignment, scale);
    }

}
