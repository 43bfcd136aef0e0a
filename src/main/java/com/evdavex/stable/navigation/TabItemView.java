/*
 * Renders one tab as a frame holding an icon, a label and an optional badge, driven by a
 * NavButtonConfig. create calls bindItem, which builds the icon and label, positions them by
 * whether text, icon or both are set, and then loads the icon; bindItem must run before any
 * setter, because the setters use those views and the config. The setters write their changes back
 * into the config, so later loads and colour lookups see them. A scaled icon at least as tall as
 * the bar is anchored to the bottom above the label, and the overflow is recorded in iconOffset
 * and isIconOverflowing.
 */
package com.evdavex.stable.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.query.JsonContext;
import com.evdavex.stable.images.FontRegistry;
import com.evdavex.stable.util.StringUtils;

public class TabItemView extends FrameLayout {

    private ImageView icon;
    private TextView label;
    /**
     * Set once an icon reaches the bar height; nothing in this class clears it.
     */
    private boolean iconOverflows;
    int tabIndex;
    private BadgeView badge;
    /**
     * Selection flag kept here; isSelected returns it instead of the framework state.
     */
    private boolean selected;
    private NavButtonConfig item;
    /**
     * Pixels by which an overflowing icon plus its label exceed the bar height; it stays 0 until
     * applyIcon records an overflow.
     */
    private int iconOffset = 0;

    public TabItemView(Context context) {
        super(context);
    }

    public boolean isIconOverflowing() {
        return iconOverflows;
    }

    @Override
    public final boolean isSelected() {
        return selected;
    }

    /**
     * Repeated values are ignored; otherwise the enabled state of the label and icon is set to
     * match the selection.
     */
    @Override
    public final void setSelected(boolean selected) {
        if (isSelected() == selected) return;
        super.setSelected(selected);
        label.setEnabled(selected);
        icon.setEnabled(selected);
        this.selected = selected;
    }

    public int getIconOffset() {
        return iconOffset;
    }

    /**
     * The margin is in dp and is also stored in the config.
     */
    public final void setBottomMargin(int margin) {
        item.textOffset = margin;
        FrameLayout.LayoutParams layoutParams = (LayoutParams) label.getLayoutParams();
        layoutParams.bottomMargin = BaseTabBar.dpToPx(margin);
        label.setLayoutParams(layoutParams);
    }

    /**
     * Must run once before any other method, because it creates the views; the icon starts 27 dp
     * square, and both views start disabled, matching an unselected tab.
     */
    void bindItem(NavButtonConfig item) {
        this.item = item;
        this.icon = new ImageView(getContext());
        this.icon.setEnabled(false);
        int width = BaseTabBar.dpToPx(27);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(width, width);
        icon.setLayoutParams(layoutParams);
        addView(icon);

        this.label = new TextView(getContext());
        this.label.setTextColor(item.getTextColors());
        this.label.setEnabled(false);
        this.label.setText(item.text);
        FontRegistry.setTextSize(label, item.fontSize, false);
        this.label.setTypeface(Typeface.defaultFromStyle(item.fontWeight));
        FontRegistry.applyFont(label, item.fontFamily);

        this.label.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams layoutParams2 =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        // A negative text offset falls back to a 2 dp margin; layoutContent clears that margin
        // again for text-only tabs.
        int bottomMargin = item.textOffset < 0 ? 2 : item.textOffset;
        layoutParams2.bottomMargin = BaseTabBar.dpToPx(bottomMargin);
        this.label.setLayoutParams(layoutParams2);
        addView(label);
        layoutContent(item.text, item.iconPath);
        loadIcon(item);
    }

    public void setTitle(String title) {
        item.text = title;
        label.setText(title);
    }

    /**
     * When both title and icon path are empty, neither early branch applies and the final layout
     * runs as if both were present.
     */
    private void layoutContent(String title, String iconPath) {
        ViewGroup.LayoutParams iconParams = icon.getLayoutParams();
        LayoutParams iconLayoutParams = (LayoutParams) iconParams;
        ViewGroup.LayoutParams labelParams = label.getLayoutParams();
        LayoutParams labelLayoutParams = (LayoutParams) labelParams;
        // Icon only: label hidden and icon centred.
        if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(iconPath)) {
            label.setVisibility(View.GONE);
            iconLayoutParams.topMargin = 0;
            iconLayoutParams.gravity = Gravity.CENTER;
            icon.setLayoutParams(iconLayoutParams);
            return;
        }
        // Text only: bottom-centred label when a margin is set, otherwise fully centred
        // with no margin.
        if (StringUtils.isEmpty(iconPath) && !StringUtils.isEmpty(title)) {
            icon.setVisibility(View.GONE);
            if (item.textOffset >= 0) {
                labelLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
            } else {
                labelLayoutParams.gravity = Gravity.CENTER;
                labelLayoutParams.bottomMargin = 0;
            }
            label.setLayoutParams(labelLayoutParams);
            return;
        }
        // Both shown: icon 5 dp from the top, centred horizontally; label bottom-centred.
        iconLayoutParams.topMargin = BaseTabBar.dpToPx(5);
        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        icon.setLayoutParams(iconLayoutParams);
        labelLayoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        label.setLayoutParams(labelLayoutParams);
    }

    /**
     * The first call creates the badge hidden and sized from its options; later calls apply the
     * options again and rebuild the params only when the diameter, left margin or top margin
     * changed. Radius 8 and offsetX 4 give a 16 px tall badge with leftMargin 8 + 4 = 12.
     */
    private void updateBadge(JsonContext data, TabBarOptions options) {
        if (badge == null) {
            badge = new BadgeView(getContext());
            badge.applyOptions(data, options);
            int diameter = badge.getRadius() * 2;
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, diameter);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.leftMargin = diameter / 2 + badge.getOffsetX();
            layoutParams.topMargin = badge.getOffsetY();
            badge.setMinWidth(diameter);
            badge.setLayoutParams(layoutParams);
            badge.setVisibility(GONE);
            addView(badge);
            return;
        }
        badge.applyOptions(data, options);
        int diameter = badge.getRadius() * 2;
        // The min width was last set to the diameter, so comparing the two detects a change of
        // radius.
        int minWidth = badge.getMinWidth();
        int leftMargin = diameter / 2 + badge.getOffsetX();
        int oldLeft = ((LayoutParams) badge.getLayoutParams()).leftMargin;
        int topMargin = badge.getOffsetY();
        int oldTop = ((LayoutParams) badge.getLayoutParams()).topMargin;
        if (diameter == minWidth && leftMargin == oldLeft && topMargin == oldTop) {
            return;
        }
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, diameter);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.leftMargin = leftMargin;
        layoutParams.topMargin = topMargin;
        badge.setMinWidth(diameter);
        badge.setLayoutParams(layoutParams);
    }

    /**
     * updateBadge runs first so that the badge exists. A missing or null text shows the badge
     * without changing its label; the text "0" hides it; any other text shows it with that label.
     */
    public final void bindBadgeData(JsonContext data, TabBarOptions options) {
        updateBadge(data, options);
        if (!data.isNull("text")) {
            String text = data.optString("text");
            boolean show = !"0".equals(text);
            setBadgeVisible(show);
            if (show) setBadgeText(text);
        } else {
            setBadgeVisible(true);
        }
    }

    /**
     * Needs a badge, so bindBadgeData must have run before this or setBadgeText is called.
     */
    public final void setBadgeVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (visibility != badge.getVisibility()) {
            badge.setVisibility(visibility);
        }
    }

    public final void setBadgeText(String text) {
        badge.setLabel(text);
    }

    /**
     * Stores both colours in the config, then rebuilds the label's colour list from it.
     */
    public void setColors(int normalColor, int selectedColor) {
        item.color = normalColor;
        item.selectedColor = selectedColor;
        label.setTextColor(item.getTextColors());
    }

    public void setTextSize(int size) {
        item.fontSize = size;
        FontRegistry.setTextSize(label, size, false);
    }

    /**
     * Empty arguments keep the current paths; the icon reloads in every case.
     */
    public void setIconPaths(String icon, String selectedIcon) {
        if (!StringUtils.isEmpty(icon)) {
            item.iconPath = icon;
        }
        if (!StringUtils.isEmpty(selectedIcon)) {
            item.selectedIconPath = selectedIcon;
        }
        loadIcon(item);
    }

    public static TabItemView create(Context context, NavButtonConfig item) {
        TabItemView view = new TabItemView(context);
        view.bindItem(item);
        return view;
    }

    /**
     * Sizes the icon by the scale, then compares its height after BaseTabBar.toPixels with
     * item.height. At or above that height, the icon is anchored to the bottom above a visible
     * label, and iconOffset becomes icon height plus label size minus bar height: 60 + 16 - 50 =
     * 26.
     */
    private void applyIcon(Drawable drawable, NavButtonConfig item) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        ImageSize result = DrawableUtils.computeScale(item.scale, width, height);
        icon.setImageDrawable(drawable);
        LayoutParams layoutParams = (LayoutParams) icon.getLayoutParams();
        layoutParams.width = (int) result.width;
        layoutParams.height = (int) result.height;
        int i = BaseTabBar.toPixels(layoutParams.height);
        // Icon is at least as tall as the bar: anchor it to the bottom, above the label
        if (i >= item.height) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            int labelSize = 0;
            if (View.GONE != label.getVisibility()) {
                label.setIncludeFontPadding(false);
                int bottomMargin =
                        ((LayoutParams) label.getLayoutParams()).bottomMargin;
                layoutParams.bottomMargin = BaseTabBar.dpToPx(item.fontSize) + bottomMargin;
                labelSize = BaseTabBar.toPixels(bottomMargin) + item.fontSize;
            }
            iconOverflows = true;
            iconOffset = i + labelSize - item.height;
        }
        icon.setLayoutParams(layoutParams);
    }

    /**
     * Only iconPath is loaded here. Local paths take the config's drawable synchronously, and http
     * URLs are applied once their asynchronous load succeeds.
     */
    private void loadIcon(final NavButtonConfig item) {
        String url = item.iconPath;
        if (StringUtils.isEmpty(url)) return;
        if (!url.startsWith("http")) {
            applyIcon(item.getIconDrawable(), item);
            return;
        }
        DrawableUtils.loadIcon(
                url,
                new DrawableUtils.DrawableCallback() {
                    @Override
                    public void onLoaded(Drawable drawable) {
                        applyIcon(drawable, item);
                    }
                });
    }
}
