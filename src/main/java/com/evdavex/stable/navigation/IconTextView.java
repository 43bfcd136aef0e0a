/*
 * Lays out an optional icon beside an optional label in a horizontal row; both stay hidden until
 * content is set. Icons load synchronously from local paths, or asynchronously from http URLs
 * through DrawableUtils.loadIcon, and their size is the intrinsic size divided by the config's
 * scale.
 */
package com.evdavex.stable.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.images.FontRegistry;

public class IconTextView extends LinearLayout {

    private TextView label;
    private ImageView icon;

    private NavButtonConfig item;

    public IconTextView(Context context, NavButtonConfig item) {
        super(context);
        this.item = item;
        initViews();
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public void setTextStyle(int style) {
        label.setTypeface(Typeface.defaultFromStyle(style));
    }

    public void setFont(String font) {
        FontRegistry.applyFont(label, font);
    }

    /**
     * The icon starts 17 dp square and GONE; the label fills the row and stays GONE until showText
     * is called.
     */
    void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        int iconSize = BaseTabBar.dpToPx(17);
        icon = new ImageView(getContext());
        icon.setVisibility(View.GONE);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams layoutParams =
                new LayoutParams(iconSize, iconSize);
        icon.setLayoutParams(layoutParams);
        addView(icon);
        label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams2 =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        label.setLayoutParams(layoutParams2);
        addView(label);
    }

    /**
     * Empty paths and the literal "null" are ignored. Any path not starting with http is read
     * locally; a remote icon appears only if its asynchronous load succeeds.
     */
    public void loadIcon(String iconPath) {
        if (isBlankPath(iconPath)) return;
        if (!iconPath.startsWith("http")) {
            applyIcon(DrawableUtils.loadDrawable(iconPath));
        } else {
            DrawableUtils.loadIcon(
                    iconPath,
                    new DrawableUtils.DrawableCallback() {
                        @Override
                        public void onLoaded(Drawable drawable) {
                            applyIcon(drawable);
                        }
                    });
        }
    }

    public void showText(String text) {
        label.setText(text);
        label.setVisibility(View.VISIBLE);
    }

    public void setTextSize(float size) {
        FontRegistry.setTextSize(label, size, false);
    }

    public void setMinWidth(int width) {
        setMinimumWidth(width);
    }

    private boolean isBlankPath(String path) {
        return TextUtils.isEmpty(path) || "null".equals(path);
    }

    /**
     * Replaces the initial 17 dp size with the scaled intrinsic size, then makes the icon visible:
     * scale 3 on a 60×60 bitmap gives 20×20 px.
     */
    private void applyIcon(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        ImageSize result = DrawableUtils.computeScale(item.scale, width, height);
        icon.setImageDrawable(drawable);
        LayoutParams layoutParams = (LayoutParams) icon.getLayoutParams();
        layoutParams.width = (int) result.width;
        layoutParams.height = (int) result.height;
        icon.setLayoutParams(layoutParams);
        icon.setVisibility(View.VISIBLE);
    }
}
