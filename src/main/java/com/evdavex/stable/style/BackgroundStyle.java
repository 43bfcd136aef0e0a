package com.evdavex.stable.style;

import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.evdavex.stable.border.ShadowDrawable;
import com.evdavex.stable.css.Gradient;
import com.evdavex.stable.image.DrawableCallback;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.style2.BackgroundStyles;
import com.evdavex.stable.style2.DisplayStyles;
import com.evdavex.stable.textstyle.ColorParseException;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.ValueParser;
import com.evdavex.stable.transition.InterpolatorFactory;

/**
 * Handles the background of a view's box: colour, image (url or linear gradient), its size,
 * position and repeat, and the box shadow. They all go to the view's ShadowDrawable.
 */
class BackgroundStyle extends StyleBase {

    public BackgroundStyle(ModuleContext context) {
        super(context);
    }

    @Override
    public JsonMap apply(View view, JsonMap map) {
        JsonMap left = map.copy();
        for (String key : map.keySet()) {
            Object value = map.getValue(key);
            if (value == null) continue;
            String text = value.toString();
            switch (key) {
                case "background":
                    applyBackground(view, text);
                    break;
                case "backgroundColor":
                    applyColor(view, text);
                    break;
                case "backgroundImage":
                    applyImage(view, text);
                    break;
                case "backgroundSize":
                    applySize(view, text);
                    break;
                case "backgroundPosition":
                    applyPosition(view, text);
                    break;
                case "backgroundRepeat":
                    applyRepeat(view, text);
                    break;
                case "boxShadow":
                    applyShadow(view, text);
                    break;
                default:
                    left.setValue(key, value);
                    break;
            }
        }
        return left;
    }

    private ShadowDrawable background(View view) {
        return BackgroundStyles.getBackgroundDrawable(view, true);
    }

    /**
     * The shorthand: "none", or an image, a repeat keyword and a colour in any order.
     */
    private void applyBackground(View view, String value) {
        if (DisplayStyles.isEmptyOrNone(value)) {
            applyColor(view, "transparent");
            applyImage(view, "none");
            return;
        }
        String[] tokens = ValueParser.splitValues(value);
        String url = BackgroundStyles.takeBackgroundImage(tokens);
        if (url != null) {
            loadImage(view, url);
        }
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i] != null && BackgroundStyles.isLinearGradient(tokens[i])) {
                applyImage(view, tokens[i]);
                tokens[i] = null;
            }
        }
        String repeat = BackgroundStyles.takeBackgroundRepeat(tokens);
        if (repeat != null) {
            applyRepeat(view, repeat);
        }
        String color = BackgroundStyles.takeColor(tokens);
        if (color != null) {
            applyColor(view, color);
        }
    }

    private void applyColor(View view, String value) {
        Integer color = ColorParser.parseOrNull(value);
        if (color == null) return;
        ShadowDrawable background = background(view);
        if (background == null) return;
        InterpolatorFactory.apply(view);
        background.setFillColor(color);
        background.invalidateSelf();
    }

    /**
     * "none", url(...) or linear-gradient(...).
     */
    private void applyImage(View view, String value) {
        ShadowDrawable background = background(view);
        if (background == null) return;
        if (DisplayStyles.isEmptyOrNone(value)) {
            background.setDrawable(null);
            return;
        }
        String url = BackgroundStyles.parseBackgroundImage(value);
        if (url != null) {
            loadImage(view, url);
        } else if (BackgroundStyles.isLinearGradient(value)) {
            try {
                Gradient gradient = ColorParser.parseGradient(value);
                int[] colors = gradient.colorStops.length > 1 ? gradient.colorStops
                        : new int[]{gradient.colorStops[0], gradient.colorStops[0]};
                background.setDrawable(new GradientDrawable(gradient.orientation, colors));
            } catch (ColorParseException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadImage(View view, String url) {
        final ShadowDrawable background = background(view);
        if (background == null || getContext().getImageLoader() == null) return;
        getContext().getImageLoader().load(ImageRequest.of(url), new DrawableCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                background.setDrawable(drawable);
            }
        });
    }

    /**
     * "cover", "contain", or a width and an optional height (lengths, percents or auto).
     */
    private void applySize(View view, String value) {
        String[] parts = ValueParser.splitValues(value);
        if (parts == null) return;
        ShadowDrawable background = background(view);
        if (background == null) return;
        CssValue width = ValueParser.parseValueItem(parts[0]);
        CssValue height = parts.length > 1 ? ValueParser.parseValueItem(parts[1]) : null;
        background.setSize(width, height);
    }

    /**
     * A horizontal and an optional vertical position: keywords, lengths or percents.
     */
    private void applyPosition(View view, String value) {
        String[] parts = ValueParser.splitValues(value);
        if (parts == null) return;
        ShadowDrawable background = background(view);
        if (background == null) return;
        CssValue horizontal = ValueParser.parseValueItem(parts[0]);
        CssValue vertical = parts.length > 1 ? ValueParser.parseValueItem(parts[1]) : null;
        background.setGravity(horizontal, vertical);
    }

    private void applyRepeat(View view, String value) {
        ShadowDrawable background = background(view);
        if (background == null) return;
        Shader.TileMode x = null, y = null;
        switch (value) {
            case "repeat":
                x = Shader.TileMode.REPEAT;
                y = Shader.TileMode.REPEAT;
                break;
            case "repeat-x":
                x = Shader.TileMode.REPEAT;
                break;
            case "repeat-y":
                y = Shader.TileMode.REPEAT;
                break;
            default:
                break;
        }
        background.setTileMode(x, y);
    }

    /**
     * "none", or offsets x and y, an optional blur and spread, and a colour, in css pixels.
     */
    private void applyShadow(View view, String value) {
        ShadowDrawable background = background(view);
        if (background == null) return;
        if (DisplayStyles.isEmptyOrNone(value)) {
            background.setShadow(0, 0, 0, 0);
            background.setSpread(0);
            background.invalidateSelf();
            return;
        }
        String[] parts = ValueParser.splitValues(value);
        float[] lengths = new float[4];
        int count = 0;
        int color = ColorParser.DEFAULT_COLOR;
        for (String part : parts) {
            Integer parsed = ColorParser.parseOrNull(part);
            if (parsed != null) {
                color = parsed;
            } else if (count < 4) {
                lengths[count++] = resolveLength(part);
            }
        }
        background.setShadow(lengths[0], lengths[1], lengths[2], color);
        background.setSpread(lengths[3]);
        background.invalidateSelf();
        view.invalidate();
    }
}
