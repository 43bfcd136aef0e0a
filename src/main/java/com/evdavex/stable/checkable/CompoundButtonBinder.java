/*
 * Applies JSON attributes to a compound button: checked state, checked-state color, icons for the
 * checked and unchecked states, and a string value. onBindView sends every key through
 * bindAttribute, and keys the switch does not name are ignored. The checked and value settings
 * live in view tags. The icons are loaded through the page's image loader and placed into the
 * button's Background state drawable when the loader calls back.
 */
package com.evdavex.stable.checkable;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import com.evdavex.stable.border.Background;
import com.evdavex.stable.border.CrossDrawable;
import com.evdavex.stable.button.ButtonTypeBehavior;
import com.evdavex.stable.container.Component;
import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.image.DrawableCallback;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.ColorParseException;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.util.StringUtils;
import com.pfl.nexparcel.R;

public class CompoundButtonBinder<T extends CompoundButton> extends ButtonTypeBehavior<T> {
    public CompoundButtonBinder(ModuleContext host) {
        super(host);
    }

    private void applyChecked(final T view, JsonMap content) {
        Boolean newState = BooleanParser.parse(content.getRawValue("checked"));
        // The last applied checked state is cached in a view tag, so repeated identical updates
        // that the live view already shows skip setChecked and its listener callbacks.
        Boolean viewState = (Boolean) view.getTag(R.color.secondary_text_default_material_light);
        // A missing or unparsable "checked" value leaves newState null, and the update is
        // skipped.
        if (newState == null) {
            return;
        }
        // setChecked runs when nothing is cached yet, when the cache differs from the new value,
        // or when the live view no longer matches the new value. Example: the cache holds true,
        // the user unchecks the box, and then "checked": true arrives. The cache matches, but
        // view.isChecked() is false, so the view is checked again.
        if (viewState == null || viewState.booleanValue() != newState.booleanValue()
                || view.isChecked() != newState.booleanValue()) {
            view.setChecked(newState);
            view.setTag(R.color.secondary_text_default_material_light, newState);
        }
    }

    private void applyColor(T view, JsonMap params) {
        String content = params.getString("color");
        int color;
        try {
            color = ColorParser.parse(content);
        } catch (ColorParseException e) {
            e.printStackTrace();
            return;
        }
        // The color only reaches the drawable registered for the checked state, and only when that
        // drawable is a CrossDrawable. In every other case the parsed color is dropped.
        Background background = getBackgroundDrawable(view);
        if (background == null) {
            return;
        }
        Drawable drawable = background.getStateDrawable(android.R.attr.state_checked);
        if (drawable == null || !(drawable instanceof CrossDrawable)) {
            return;
        }
        // Mode 1 components take the color for the cross mark; all others take it as fill color.
        if (view instanceof Component && 1 == ((Component) view).getType()) {
            ((CrossDrawable) drawable).setColor(color);
        } else {
            ((CrossDrawable) drawable).setFill(color);
        }
    }

    private void applyIcon(T view, JsonMap params) {
        String content = params.getString("icon");
        if (content != null) {
            // The negated checked attribute ties this icon to the unchecked slot, while
            // selectedIcon uses the plain attribute.
            loadIcon(view, -android.R.attr.state_checked, content);
        }
    }

    private void applySelectedIcon(T view, JsonMap params) {
        String content = params.getString("selectedIcon");
        if (content != null) {
            loadIcon(view, android.R.attr.state_checked, content);
        }
    }

    private void applyValue(T view, JsonMap params) {
        String content = params.getString("value");
        // A null or empty value is stored as "", so a later read of this tag finds a string rather
        // than null.
        view.setTag(R.color.secondary_text_default_material_dark, StringUtils.isEmpty(content) ? "" : content);
    }

    @Override
    public void onBindView(T view, JsonMap params) {
        for (String key : params.keySet()) {
            bindAttribute(key, params, view);
        }
    }

    @Override
    public Object getProperty(T view, String key) {
        if ("checked".equals(key)) {
            // The live view state is read here, not the tag that applyChecked caches, so user
            // toggles are reported.
            return view.isChecked();
        }
        return super.getProperty(view, key);
    }

    public void bindAttribute(final String key, final JsonMap value, final T view) {
        switch (key) {
            case "selectedIcon":
                applySelectedIcon(view, value);
                break;
            case "icon":
                applyIcon(view, value);
                break;
            case "color":
                applyColor(view, value);
                break;
            case "value":
                applyValue(view, value);
                break;
            case "checked":
                applyChecked(view, value);
                break;
        }
    }

    private Background getBackgroundDrawable(View view) {
        // A null background passes the cast as null. Any other Drawable type would throw
        // ClassCastException.
        return (Background) view.getBackground();
    }

    private void loadIcon(final T button, final int state, String url) {
        // Each icon is requested without cache, and the drawable is applied only when the loader
        // invokes onLoaded.
        ImageRequest request = ImageRequest.ofNoCache(url);
        getPage().getImageLoader().load(request, new DrawableCallback() {
            @Override
            public void onLoaded(Drawable drawable) {
                setIconDrawable(button, state, drawable);
            }
        });
    }

    private void setIconDrawable(T button, int state, Drawable drawable) {
        Background background = getBackgroundDrawable(button);
        if (background != null) {
            // The Background returned by setStateDrawable is set as the view's background again,
            // so the view picks up the changed state drawable.
            button.setBackground(background.setStateDrawable(state, drawable));
        }
    }

}
