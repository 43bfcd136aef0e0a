package com.evdavex.stable.textstyle;

import com.evdavex.stable.collection.PropertyMap;
import com.evdavex.stable.style2.BorderStyles;

public class BorderStyle {
    private PropertyMap properties;
    private boolean initialized;


    private BorderSpec topSpec = new BorderSpec();
    private BorderSpec rightSpec = new BorderSpec();
    private BorderSpec bottomSpec = new BorderSpec();
    private BorderSpec leftSpec = new BorderSpec();
    private CssValue topLeftRadius;
    private CssValue topRightRadius;
    private CssValue bottomRightRadius;
    private CssValue bottomLeftRadius;

    private boolean shorthandSet;
    private boolean radiusSet;

    private void normalizeProperties() {
        if (!initialized && properties != null) {
            initialized = true;
            try {
                Object border = properties.remove("border");
                if (border != null) {
                    applyProperty("border", border);
                }
                Object borderRadius = properties.remove("borderRadius");
                if (borderRadius != null) {
                    applyProperty("borderRadius", borderRadius);
                }
                for (String name : properties.keySet()) {
                    applyProperty(name, properties.get(name));
                }
            } catch (ColorParseException e) {
                e.printStackTrace();
            }
        }
    }

    public void setProperty(String name, Object value) {
        if (properties == null) {
            properties = new PropertyMap();
        }
        properties.put(name, value);
    }

    public BorderSpec getBottomSpec() {
        return bottomSpec;
    }

    public BorderSpec getLeftSpec() {
        return leftSpec;
    }

    public CssValue getTopLeftRadius() {
        return this.isRadiusSet() ? this.topLeftRadius : null;
    }

    public CssValue getBottomLeftRadius() {
        return bottomLeftRadius;
    }

    public CssValue getBottomRightRadius() {
        return bottomRightRadius;
    }

    public CssValue getRawTopLeftRadius() {
        return this.topLeftRadius;
    }

    public CssValue getRawTopRightRadius() {
        return this.topRightRadius;
    }

    public BorderSpec getRightSpec() {
        return rightSpec;
    }

    public BorderSpec getTopSpec() {
        return topSpec;
    }

    public boolean hasNoSideSpecs() {
        return !hasSideSpecs();
    }

    public boolean hasSideSpecs() {
        normalizeProperties();
        return !topSpec.isEmpty() || !rightSpec.isEmpty() || !bottomSpec.isEmpty() || !leftSpec.isEmpty();
    }

    public boolean hasRadius() {
        normalizeProperties();
        return topLeftRadius != null || topRightRadius != null
                || bottomRightRadius != null || bottomLeftRadius != null;
    }

    public boolean isShorthandSet() {
        normalizeProperties();
        return this.shorthandSet;
    }

    public boolean isRadiusSet() {
        normalizeProperties();
        return this.radiusSet;
    }

    @Override
    public String toString() {
        return (("[" + leftSpec + "]") + ("[" + topSpec + "] - ")) + (("[" + rightSpec + "]") + ("[" + bottomSpec + "]")) + "\n" + topLeftRadius + "-" + topRightRadius + "-" + bottomRightRadius + "-" + bottomLeftRadius;
    }

    private void applyProperty(String name, Object value) throws ColorParseException {
        switch (name) {
            case "border":
                BorderSpec spec = parseBorderShorthand(value.toString());
                if (spec != null) {
                    setAllSides(spec.getColor(), spec.getWidth(), spec.getStyle());
                }
                break;
            case "borderBottom":
                spec = parseBorderShorthand(value.toString());
                if (spec != null) {
                    setBottomSide(spec.getColor(), spec.getWidth(), spec.getStyle());
                }
                break;
            case "borderBottomColor":
                setBottomColor(parseColor(value.toString()));
                break;
            case "borderBottomStyle":
                setBottomStyle(parseStyle(value.toString()));
                break;
            case "borderBottomWidth":
                setBottomWidth(parseWidth(value.toString()));
                break;
            case "borderBottomLeftRadius":
                setBottomLeftRadius(parseRadius(value.toString()));
                break;
            case "borderBottomRightRadius":
                setBottomRightRadius(parseRadius(value.toString()));
                break;
            case "borderColor":
                setAllColors(parseColor(value.toString()));
                break;
            case "borderLeft":
                spec = parseBorderShorthand(value.toString());
                if (spec != null) {
                    setLeftSide(spec.getColor(), spec.getWidth(), spec.getStyle());
                }
                break;
            case "borderLeftColor":
                setLeftColor(parseColor(value.toString()));
                break;
            case "borderLeftStyle":
                setLeftStyle(parseStyle(value.toString()));
                break;
            case "borderLeftWidth":
                setLeftWidth(parseWidth(value.toString()));
                break;
            case "borderRadius":
                setRadius(parseRadius(value.toString()));
                break;
            case "borderRight":
                spec = parseBorderShorthand(value.toString());
                if (spec != null) {
                    setRightSide(spec.getColor(), spec.getWidth(), spec.getStyle());
                }
                break;
            case "borderRightColor":
                setRightColor(parseColor(value.toString()));
                break;
            case "borderRightStyle":
                setRightStyle(parseStyle(value.toString()));
                break;
            case "borderRightWidth":
                setRightWidth(parseWidth(value.toString()));
                break;
            case "borderStyle":
                setAllStyles(parseStyle(value.toString()));
                break;
            case "borderTop":
                spec = parseBorderShorthand(value.toString());
                if (spec != null) {
                    setTopSide(spec.getColor(), spec.getWidth(), spec.getStyle());
                }
                break;
            case "borderTopColor":
                setTopColor(parseColor(value.toString()));
                break;
            case "borderTopStyle":
                setTopStyle(parseStyle(value.toString()));
                break;
            case "borderTopWidth":
                setTopWidth(parseWidth(value.toString()));
                break;
            case "borderTopLeftRadius":
                setTopLeftRadius(parseRadius(value.toString()));
                break;
            case "borderTopRightRadius":
                setTopRightRadius(parseRadius(value.toString()));
                break;
            case "borderWidth":
                setAllWidths(parseWidth(value.toString()));
                break;
        }
    }

    private void setRightWidth(Float parseWidth) {
        this.rightSpec.setWidth(parseWidth);
    }

    private void setTopStyle(Integer integer) {
        this.topSpec.setStyle(integer);
    }

    private void setBottomStyle(Integer integer) {
        this.bottomSpec.setStyle(integer);
    }

    private void setLeftStyle(Integer integer) {
        this.leftSpec.setStyle(integer);
    }

    private void setRightStyle(Integer integer) {
        this.rightSpec.setStyle(integer);
    }

    private void setAllStyles(Integer integer) {
        setTopStyle(integer);
        setRightStyle(integer);
        setBottomStyle(integer);
        setLeftStyle(integer);
    }

    private void setTopColor(Integer integer) {
        this.topSpec.setColor(integer);
    }

    private void setLeftSide(Integer integer, Float parseWidth, Integer integer2) {
        setLeftColor(integer);
        setLeftWidth(parseWidth);
        setLeftStyle(integer2);
        this.shorthandSet = false;
    }

    private void setTopWidth(Float parseWidth) {
        this.topSpec.setWidth(parseWidth);
    }

    private void setTopSide(Integer integer, Float parseWidth, Integer integer2) {
        setTopColor(integer);
        setTopWidth(parseWidth);
        setTopStyle(integer2);
        this.shorthandSet = false;
    }

    private void setTopRightRadius(CssValue cssValue) {
        this.topRightRadius = cssValue;
        this.radiusSet = false;
    }

    private void setLeftColor(Integer integer) {
        this.leftSpec.setColor(integer);
    }

    private void setRightSide(Integer integer, Float parseWidth, Integer integer2) {
        setRightColor(integer);
        setRightWidth(parseWidth);
        setRightStyle(integer2);
        this.shorthandSet = false;
    }

    private void setBottomRightRadius(CssValue cssValue) {
        this.bottomRightRadius = cssValue;
        this.radiusSet = false;
    }

    private void setBottomLeftRadius(CssValue cssValue) {
        this.bottomLeftRadius = cssValue;
        this.radiusSet = false;
    }

    private void setRightColor(Integer integer) {
        this.rightSpec.setColor(integer);
    }

    private void setAllSides(Integer integer, Float parseWidth, Integer integer2) {
        setTopSide(integer, parseWidth, integer2);
        setRightSide(integer, parseWidth, integer2);
        setBottomSide(integer, parseWidth, integer2);
        setLeftSide(integer, parseWidth, integer2);
        this.shorthandSet = true;
    }

    private void setTopLeftRadius(CssValue cssValue) {
        this.topLeftRadius = cssValue;
        this.radiusSet = false;
    }

    private CssValue parseRadius(String radius) {
        return ValueParser.parseValue(radius);
    }

    private void setRadius(CssValue radius) {
        if (radius != null) {
            CssValue[] radii = radius.getChildren();
            if (radii.length <= 4) {
                switch (radii.length) {
                    case 1:
                        setAllRadii(radii[0]);
                        return;
                    case 2:
                        if (radii[0].equals(radii[1])) {
                            setAllRadii(radii[0]);
                            return;
                        } else {
                            setTopLeftRadius(radii[0]);
                            setBottomRightRadius(radii[0]);
                            setTopRightRadius(radii[1]);
                            setBottomLeftRadius(radii[1]);
                            return;
                        }
                    case 3:
                        if (!radii[0].equals(radii[1]) || !radii[1].equals(radii[2])) {
                            setTopLeftRadius(radii[0]);
                            setTopRightRadius(radii[1]);
                            setBottomLeftRadius(radii[1]);
                            setBottomRightRadius(radii[2]);
                            return;
                        } else {
                            setAllRadii(radii[0]);
                            return;
                        }
                    case 4:
                        if (radii[0].equals(radii[1]) && radii[0].equals(radii[2]) && radii[0].equals(radii[3])) {
                            setAllRadii(radii[0]);
                            return;
                        } else {
                            setTopLeftRadius(radii[0]);
                            setTopRightRadius(radii[1]);
                            setBottomRightRadius(radii[2]);
                            setBottomLeftRadius(radii[3]);
                            return;
                        }
                }
            }
        }
    }

    private void setAllWidths(Float parseWidth) {
        setTopWidth(parseWidth);
        setRightWidth(parseWidth);
        setBottomWidth(parseWidth);
        setLeftWidth(parseWidth);
    }

    private void setBottomSide(Integer integer, Float parseWidth, Integer integer2) {
        setBottomColor(integer);
        setBottomWidth(parseWidth);
        setBottomStyle(integer2);
        this.shorthandSet = false;
    }

    private void setAllRadii(CssValue cssValue) {
        topLeftRadius = cssValue;
        topRightRadius = cssValue;
        bottomRightRadius = cssValue;
        bottomLeftRadius = cssValue;
        radiusSet = true;
    }

    private void setBottomColor(Integer integer) {
        this.bottomSpec.setColor(integer);
    }

    private void setBottomWidth(Float parseWidth) {
        this.bottomSpec.setWidth(parseWidth);
    }

    private void setLeftWidth(Float parseWidth) {
        this.leftSpec.setWidth(parseWidth);
    }

    private void setAllColors(Integer color) {
        setTopColor(color);
        setRightColor(color);
        setBottomColor(color);
        setLeftColor(color);
    }

    private Integer parseColor(String color) throws ColorParseException {
        return ColorParser.parse(color);
    }

    public static boolean isValidValue(String value) {
        return BorderStyles.isBorderProperty(value);
    }

    private Integer parseStyle(String style) {
        return BorderStyles.parseBorderStyle(style);
    }

    private Float parseWidth(String width) {
        CssValue value = ValueParser.parseValueItem(width);
        return value != null ? value.floatValue() : null;
    }

    private BorderSpec parseBorderShorthand(String borderItem) throws ColorParseException {
        if (BorderStyles.isEmptyOrNone(borderItem)) {
            return new BorderSpec(null, Integer.valueOf(-12), null);
        }
        String[] parts = ValueParser.splitValues(borderItem);
        if (parts == null || parts.length < 1) {
            return null;
        }
        Integer style = BorderStyles.takeBorderStyle(parts);
        String colorValue = BorderStyles.takeBorderProperty(parts);
        Integer color = colorValue != null ? parseColor(colorValue) : null;
        String widthValue = BorderStyles.takeFirstNonNull(parts);
        Float width = null;
        if (widthValue != null) {
            width = parseWidth(widthValue);
        }
        return new BorderSpec(width, style, color);
    }

    public static class BorderSpec {
        private Float width;
        private Integer style;
        private Integer color;

        public BorderSpec() {
        }

        public void setWidth(Float width) {
            this.width = width;
        }

        public void setStyle(Integer style) {
            this.style = style;
        }

        public Integer getStyle() {
            return this.style;
        }

        public Float getWidth() {
            return width;
        }

        // -12 marks a border whose style is "none"
        public final boolean isStyleNone() {
            return this.style != null && this.style.intValue() == -12;
        }

        @Override
        public String toString() {
            return width + ", " + style + ", " + color;
        }

        public BorderSpec(Float width, Integer style, Integer color) {
            this.width = width;
            this.style = style;
            this.color = color;
        }

        public void setColor(Integer color) {
            this.color = color;
        }

        public Integer getColor() {
            return color;
        }

        public final boolean isEmpty() {
            return width == null && style == null && color == null;
        }
    }

}
