/*
 * Applies script properties to a NetworkImageView and reads some of them back. onBindView walks
 * the keys present in the bound map and hands each known key to a setter that parses its value.
 * mode picks a ScaleMode, tintColor sets or clears a tint, src and placeholder pass image sources
 * to the view, thumbnail sets the request cache flag and policy sets the cache policy. getProperty
 * answers mode, src, width and height, and maps the view's current ImageView.ScaleType back to a
 * mode name through a lookup table built once when the class loads.
 */
package com.evdavex.stable.image3;

import android.content.res.ColorStateList;
import android.os.Build;
import android.widget.ImageView;

import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;
import com.evdavex.stable.view.ViewUtils;

import java.util.Set;

public class ImageViewModule extends ViewComponent<NetworkImageView> {

    public ImageViewModule(ModuleContext context) {
        super(context);
    }

    @Override
    public void onBindView(final NetworkImageView view, JsonMap properties) {
        // The base call receives the whole map first; keys not named in the switch below are
        // skipped here.
        super.onBindView(view, properties);
        Set<String> set = properties.keySet();
        for (String key : set) {
            switch (key) {
                case "mode":
                    applyMode(view, properties);
                    break;
                case "tintColor":
                    applyTintColor(view, properties);
                    break;
                case "src":
                    applySource(view, properties);
                    break;
                case "thumbnail":
                    applyThumbnail(view, properties);
                    break;
                case "placeholder":
                    applyPlaceholder(view, properties);
                    break;
                case "policy":
                    applyPolicy(view, properties);
                    break;
            }

        }
    }

    private void applyTintColor(NetworkImageView view, JsonMap properties) {
        // Tint lists need API 21, so on older releases this property has no effect. A value that
        // is missing or does not parse as a color clears any earlier tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String tint = properties.getString("tintColor");
            Integer color = ColorParser.parseOrNull(tint);
            if (color != null) {
                view.setImageTintList(ColorStateList.valueOf(color));
            } else {
                view.setImageTintList(null);
            }
        }

    }

    private void applyThumbnail(NetworkImageView view, JsonMap properties) {
        Object object = properties.getObject("thumbnail");
        // Only a value that converts to a boolean changes the flag; anything else keeps the
        // current setting, which starts as true in the view.
        Boolean tip = BooleanParser.toBoolean(object);
        if (tip != null) {
            view.setThumbnail(tip);
        }
    }

    private void applySource(NetworkImageView view, JsonMap properties) {
        String source = properties.getString("src");
        // Empty values and unresolved bind expressions are dropped, so the view keeps its previous
        // source instead of loading them.
        if (StringUtils.isEmpty(source) || ViewUtils.isBindExpression(source)) {
            return;
        }
        view.setSource(source);
    }

    private void applyPlaceholder(NetworkImageView view, JsonMap properties) {
        String source = properties.getString("placeholder");
        if (StringUtils.isEmpty(source) || ViewUtils.isBindExpression(source)) {
            return;
        }
        view.setPlaceholder(source);
    }

    private void applyPolicy(NetworkImageView view, JsonMap properties) {
        // A null value keeps the current policy; any other string is parsed, and an unknown name
        // becomes the default policy.
        String source = properties.getString("policy");
        if (source != null) {
            view.setCachePolicy(source);
        }
    }

    private void applyMode(NetworkImageView view, JsonMap properties) {
        String mode = properties.getString("mode");
        // A missing mode resets to scaleToFill; an unrecognised string matches no case and keeps
        // the current mode.
        if (mode == null) {
            view.setScaleMode(ScaleMode.SCALE_TO_FILL);
            return;
        }
        switch (mode) {
            case "center":
                // The nine alignment modes go through applyScaleMode so that their gravity is also
                // stored; the other modes set only the scale type and leave the radius value
                // untouched.
                this.applyScaleMode(view, ScaleMode.CENTER);
                break;
            case "top":
                this.applyScaleMode(view, ScaleMode.TOP);
                break;
            case "bottom":
                this.applyScaleMode(view, ScaleMode.BOTTOM);
                break;
            case "left":
                this.applyScaleMode(view, ScaleMode.LEFT);
                break;
            case "right":
                this.applyScaleMode(view, ScaleMode.RIGHT);
                break;
            case "top left":
                this.applyScaleMode(view, ScaleMode.TOP_LEFT);
                break;
            case "top right":
                this.applyScaleMode(view, ScaleMode.TOP_RIGHT);
                break;
            case "bottom left":
                this.applyScaleMode(view, ScaleMode.BOTTOM_LEFT);
                break;
            case "bottom right":
                this.applyScaleMode(view, ScaleMode.BOTTOM_RIGHT);
                break;
            case "none":
                view.setScaleMode(ScaleMode.NONE);
                break;
            case "scaleToFill":
                view.setScaleMode(ScaleMode.SCALE_TO_FILL);
                break;
            case "aspectFit":
                view.setScaleMode(ScaleMode.ASPECT_FIT);
                break;
            case "aspectFill":
                view.setScaleMode(ScaleMode.ASPECT_FILL);
                break;
            case "widthFix":
                view.setScaleMode(ScaleMode.WIDTH_FIX);
                break;
            case "heightFix":
                view.setScaleMode(ScaleMode.HEIGHT_FIX);
                break;
        }
    }

    /**
     * The alignment modes pass their Gravity value into setRadius. A non-zero value turns on
     * hasRadius, which controls canvas clipping, and places the image in the view by that gravity.
     */
    private void applyScaleMode(final NetworkImageView view, final ScaleMode mode) {
        view.setScaleMode(mode);
        view.setRadius(mode.getGravity());
    }

    @Override
    public Object getProperty(NetworkImageView view, String property) {
        switch (property) {
            case "mode":
                return getScaleModeName(view);
            case "src":
                return getSourceValue(view);
            // Width and height are the view's laid-out size in pixels, so they read 0 before the
            // first layout.
            case "width":
                return view.getWidth();
            case "height":
                return view.getHeight();
        }
        return super.getProperty(view, property);
    }

    private Object getSourceValue(final NetworkImageView view) {
        return view.getSource();
    }


    /**
     * The table is indexed by ScaleType ordinal, and each entry holds a small code used by
     * getScaleModeName; any type not assigned below stays 0.
     */
    private static final int[] scaleTypeIndex = new int[ImageView.ScaleType.values().length];

    static {
        // Each assignment sits in its own try, so a scale type that is absent from the running
        // platform leaves only its entry at 0 and class loading still succeeds.
        try {
            scaleTypeIndex[ImageView.ScaleType.CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            scaleTypeIndex[ImageView.ScaleType.FIT_XY.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            scaleTypeIndex[ImageView.ScaleType.CENTER_CROP.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            scaleTypeIndex[ImageView.ScaleType.FIT_CENTER.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            scaleTypeIndex[ImageView.ScaleType.CENTER_INSIDE.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {

        }
    }

    private Object getScaleModeName(final NetworkImageView view) {
        // Example: a view at FIT_XY, as set by initView and by every alignment mode, has code 2
        // and reads back scaleToFill. CENTER_INSIDE has code 5, which no case handles, so the
        // result is null.
        switch (scaleTypeIndex[view.getScaleType().ordinal()]) {
            case 1:
                return "none";
            case 2:
                return "scaleToFill";
            case 3:
                return "aspectFill";
            case 4:
                return "aspectFit";
            default:
                return null;
        }
    }
}
