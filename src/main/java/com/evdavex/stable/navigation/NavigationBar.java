/*
 * Builds a top bar inside one FrameLayout of configurable height. The title is centred, the start
 * side holds either a back button or a row of custom buttons, and the end side holds another
 * button row. bindConfig must run first: it stores the NavigationBarConfig and creates titleView
 * and contentLayout, which the other methods use. The setters and applyOptions write changes back
 * into that config and then rebuild the affected views from it. This bar is the click listener for
 * the title and for every button.
 */
package com.evdavex.stable.navigation;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.compat.LayoutUtils2;
import com.evdavex.stable.animation2.AnimationFactory;
import com.evdavex.stable.image2.ImageSize;
import com.evdavex.stable.images.FontRegistry;
import com.evdavex.stable.json.ArgList;
import com.evdavex.stable.query.JsonContext;
import com.evdavex.stable.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationBar extends BaseTabBar {

    /**
     * Holds the title, the back button and both button rows; its top margin pushes content below a
     * hidden status bar and is counted in getTotalHeight.
     */
    private FrameLayout contentLayout;
    private TextView titleView;
    /**
     * The back button is created once and afterwards only shown or hidden.
     */
    private TextView leftTextView;

    private LinearLayout leftButtonContainer;
    private LinearLayout rightButtonContainer;

    /**
     * Shared state the views are built from; null until bindConfig runs.
     */
    private NavigationBarConfig config;

    public NavigationBar(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The title setters also store their value in config, so a back button created later by
     * updateLeftButton uses the same color, size and weight.
     */
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
        config.titleColor = color;
    }

    public void setTitleFontSize(int fontSize) {
        FontRegistry.setTextSize(titleView, fontSize, false);
        config.titleFontSize = fontSize;
    }

    public void setTitleFontWeight(int fontWeight) {
        titleView.setTypeface(Typeface.defaultFromStyle(fontWeight));
        config.titleFontWeight = fontWeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Posting defers adjustTitlePadding past this call; it relies on getWidth(), which stays 0
        // until the views have been laid out.
        post(new Runnable() {
            @Override
            public void run() {
                adjustTitlePadding();
            }
        });
    }

    /**
     * Builds the view tree in order: vertical root, a content FrameLayout of getBarHeight(), the
     * background, the title, then the left and right buttons. The button methods add into
     * contentLayout, so it must exist before they run.
     */
    public void bindConfig(NavigationBarConfig config) {
        this.config = config;

        setOrientation(LinearLayout.VERTICAL);

        contentLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams contentLayoutParams = LayoutUtils.newLinearParams(LayoutParams.MATCH_PARENT, getBarHeight());
        contentLayout.setLayoutParams(contentLayoutParams);
        addView(contentLayout);

        setBackgroundCompat(config.getBackgroundDrawable());

        titleView = new TextView(getContext());
        titleView.setId(doubleTapId);

        FontRegistry.setTextSize(titleView, config.titleFontSize, false);
        titleView.setTypeface(Typeface.defaultFromStyle(config.titleFontWeight));
        FontRegistry.applyFont(titleView, config.titleFontFamily);
        titleView.setTextColor(config.titleColor);
        titleView.setText(config.title);
        titleView.setSingleLine(true);
        // 70 dp on both sides keeps the centred title clear of the side controls;
        // adjustTitlePadding widens the start side when the back button is wider than that.
        titleView.setPadding(dpToPx(70), 0, dpToPx(70), 0);
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setOnClickListener(this);
        FrameLayout.LayoutParams params = LayoutUtils.newFrameParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        titleView.setLayoutParams(params);

        contentLayout.addView(titleView);

        updateLeftButtons(config);
        updateRightButtons(config);
    }

    public int getBarHeight() {
        // Converts config.height from dp to px, defaulting to 45 dp when it is 0 or negative;
        // getConfiguredHeight returns the same value before conversion.
        int height = config.height > 0 ? config.height : 45;
        return dpToPx(height);
    }

    public int getConfiguredHeight() {
        return config.height > 0 ? config.height : 45;
    }

    public int getTotalHeight() {
        // Bar height plus the margin set by setContentTopMargin, e.g. 90 px + 48 px = 138 px.
        return getBarHeight() + ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin;
    }

    private void updateLeftButton(NavigationBarConfig config) {

        // Only the hide flag reaches an existing back button; its text, icon and color are read
        // from config once, when the view is first made.
        if (leftTextView != null) {
            if (config.hideBackButton) leftTextView.setVisibility(View.GONE);
            else leftTextView.setVisibility(View.VISIBLE);
            return;
        }

        // add back button
        if (config.hideBackButton) return;

        leftTextView = new TextView(getContext());
        leftTextView.setId(baseId);

        FontRegistry.setTextSize(leftTextView, config.titleFontSize, false);
        leftTextView.setTypeface(Typeface.defaultFromStyle(config.titleFontWeight));
        FontRegistry.applyFont(leftTextView, config.titleFontFamily);
        leftTextView.setTextColor(config.titleColor);
        // A backText that is null or longer than 5 characters falls back to LocaleStrings.back:
        // "Cancel" (6) is replaced, "Done" (4) is kept.
        leftTextView.setText(config.backText != null && config.backText.length() <= 5
                ? config.backText
                : LocaleStrings.back);

        // A custom backButton icon replaces the default arrow. BackArrowDrawable.create sets its
        // own bounds, which setCompoundDrawablesRelative needs because it draws at existing
        // bounds.
        if (config.backButton != null) {
            loadButtonIcon(config.backButton, leftTextView);
        } else {
            Drawable arrowDrawable = LayoutUtils2.useArrowDrawable(getContext()) ? ArrowDrawable.create(config.titleColor, getResources()) : BackArrowDrawable.create(config.titleColor, getResources());
            leftTextView.setCompoundDrawablesRelative(arrowDrawable, null, null, null);
        }

        // Center vertically, left horizontally
        leftTextView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        // The back button is at least as wide as the title's 70 dp side padding.
        leftTextView.setMinWidth(dpToPx(70));

        // Full height, wrap content width

        FrameLayout.LayoutParams leftParams = LayoutUtils.newFrameParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        leftParams.setMarginStart(dpToPx(8));
        leftParams.gravity = Gravity.START; // left align

        leftTextView.setLayoutParams(leftParams);

        contentLayout.addView(leftTextView);

        leftTextView.setOnClickListener(this);
    }

    /**
     * Nothing to adjust without a back button. startPadding holds the current right padding (70 dp
     * from bindConfig); it stays the end padding and is subtracted from both sides to get the text
     * area width.
     */
    private void adjustTitlePadding() {
        if (leftTextView == null) {
            return;
        }

        int startPadding = titleView.getPaddingRight();
        String screenTitle = titleView.getText().toString();

        int titleWidth = titleView.getWidth() - 2 * startPadding;
        Paint paint = titleView.getPaint();
        int charWidth = (int) paint.measureText(screenTitle);

        int leftPadding = dpToPx(70);
        int leftWidth = leftTextView.getWidth();

        // Only a back button wider than 70 dp changes the start padding: it becomes that width,
        // plus 15 dp when the text already fills the area. At density 2, 70 dp is 140 px, so a 180
        // px back button with overflowing text gives 180 + 30 = 210 px.
        if (leftPadding < leftWidth) {
            if (charWidth >= titleWidth) {
                leftPadding = leftWidth + dpToPx(15);
            } else {
                leftPadding = leftWidth;
            }
        }

        titleView.setPadding(leftPadding, 0, startPadding, 0);
    }

    /**
     * There are three cases. A null list shows or hides the back button per config.hideBackButton.
     * An empty list with an existing container clears it and turns the back button on. Otherwise
     * the back button is hidden and the buttons are built; an empty list before any container
     * exists takes this last path and adds an empty container.
     */
    private void updateLeftButtons(NavigationBarConfig config) {

        List<NavButtonConfig> buttonConfigs = config.leftButtons;
        if (buttonConfigs == null) {
            if (leftButtonContainer != null) leftButtonContainer.removeAllViews();
            updateLeftButton(config);
            return;
        }

        if (buttonConfigs.size() == 0) {
            if (leftButtonContainer != null) {
                leftButtonContainer.removeAllViews();
                config.hideBackButton = false;
                updateLeftButton(config);
                return;
            }
        }

        // The flag is written into config because updateLeftButton reads it from there, and it
        // stays set for later calls.
        config.hideBackButton = true; // hide back button
        updateLeftButton(config); // hide back button

        if (leftButtonContainer == null) {
            leftButtonContainer = new LinearLayout(getContext());
            leftButtonContainer.setOrientation(LinearLayout.HORIZONTAL);

            FrameLayout.LayoutParams params = LayoutUtils.newFrameParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.START;
            leftButtonContainer.setLayoutParams(params);
            contentLayout.addView(leftButtonContainer);
        } else {
            leftButtonContainer.removeAllViews();
        }

        // Buttons are rebuilt from scratch each time; index i becomes the view id, and the tag is
        // "left".
        for (int i = 0; i < buttonConfigs.size(); i++) {
            NavButtonConfig buttonConfig = buttonConfigs.get(i);
            View button = createButtonView(buttonConfig, i, Gravity.LEFT, config);

            LinearLayout.LayoutParams params = LayoutUtils.newLinearParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.CENTER_HORIZONTAL; // center within container
            params.setMarginStart(dpToPx(8)); // keep spacing between buttons

            button.setLayoutParams(params);
            leftButtonContainer.addView(button);

            button.setOnClickListener(this);
        }

    }

    /**
     * A null list leaves the right side untouched; an empty list clears an existing container.
     */
    private void updateRightButtons(NavigationBarConfig config) {

        List<NavButtonConfig> buttonConfigs = config.rightButtons;
        if (buttonConfigs == null) return;

        if (buttonConfigs.size() == 0) {
            if (rightButtonContainer != null) {
                rightButtonContainer.removeAllViews();
                return;
            }
        }

        if (rightButtonContainer == null) {
            rightButtonContainer = new LinearLayout(getContext());
            rightButtonContainer.setOrientation(LinearLayout.HORIZONTAL);

            FrameLayout.LayoutParams params = LayoutUtils.newFrameParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            params.gravity = Gravity.END;
            rightButtonContainer.setLayoutParams(params);
            contentLayout.addView(rightButtonContainer);
        } else {
            rightButtonContainer.removeAllViews();
        }

        // add buttons in reverse so item 0 sits at the end of the bar
        for (int i = buttonConfigs.size() - 1; i >= 0; i--) {
            // For [A, B, C] the container receives C, B, A, so A sits against the end edge with
            // its 8 dp end margin.
            NavButtonConfig buttonConfig = buttonConfigs.get(i);
            View button = createButtonView(buttonConfig, i, Gravity.RIGHT, config);

            LinearLayout.LayoutParams params = LayoutUtils.newLinearParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

            params.gravity = Gravity.CENTER_HORIZONTAL; // center within container
            params.setMarginEnd(dpToPx(8)); // spacing between buttons

            button.setLayoutParams(params);
            rightButtonContainer.addView(button);

            button.setOnClickListener(this);
        }
    }

    public void setTitleFontFamily(String fontFamily) {
        FontRegistry.applyFont(titleView, fontFamily);
        config.titleFontFamily = fontFamily;
    }

    public void setBackgroundAndShadow(String background, String shadow) {

        // An empty or null argument keeps the previous config value, so either one can change
        // alone; the drawable is rebuilt from config in both cases.
        if (!StringUtils.isEmpty(background)) config.background = background;
        if (!StringUtils.isEmpty(shadow)) config.shadowColor = WebPageWidget.parseColor(shadow, 0xFFDDDDDD);

        setBackgroundCompat(config.getBackgroundDrawable());
    }

    public final void setBackgroundCompat(Drawable drawable) {
        setBackground(drawable);
    }

    /**
     * A button takes its look from its own config, except the font family, which falls back to the
     * title's when null.
     */
    private View createButtonView(NavButtonConfig buttonConfig, int buttonIndex, int align, NavigationBarConfig config) {
        IconTextView buttonView = new IconTextView(getContext(), buttonConfig);
        buttonView.setId(buttonIndex);
        buttonView.setTag(align == Gravity.LEFT ? "left" : "right");

        buttonView.setTextSize((float) buttonConfig.fontSize);
        buttonView.setTextStyle(buttonConfig.fontWeight);

        String fontFamily = buttonConfig.fontFamily != null ? buttonConfig.fontFamily : config.titleFontFamily;

        buttonView.setFont(fontFamily);
        buttonView.setTextColor(buttonConfig.color);
        buttonView.showText(buttonConfig.text);

        buttonView.setGravity(Gravity.CENTER); // center icon and text inside the button
        buttonView.setMinWidth(dpToPx(30));

        buttonView.loadIcon(buttonConfig.iconPath);

        return buttonView;
    }

    /**
     * Icons get explicit bounds from DrawableUtils.computeScale because
     * setCompoundDrawablesRelative draws at a drawable's existing bounds. Paths starting with
     * "http" (including "https") load through DrawableUtils.loadIcon and are applied when the
     * callback fires; other paths resolve synchronously through the config.
     */
    private void loadButtonIcon(final NavButtonConfig buttonConfig, final TextView view) {

        String iconPath = buttonConfig.iconPath;
        if (StringUtils.isEmpty(iconPath)) return;

        if (!iconPath.startsWith("http")) {
            Drawable drawable = buttonConfig.getIconDrawable(getResources());

            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();

            ImageSize imageSize = DrawableUtils.computeScale(buttonConfig.scale, w, h);

            drawable.setBounds(0, 0, (int) imageSize.width, (int) imageSize.height);

            view.setCompoundDrawablesRelative(drawable, null, null, null);
        } else {
            DrawableUtils.loadIcon(iconPath, new DrawableUtils.DrawableCallback() {
                @Override
                public void onLoaded(Drawable drawable) {
                    int w = drawable.getIntrinsicWidth();
                    int h = drawable.getIntrinsicHeight();

                    ImageSize imageSize = DrawableUtils.computeScale(buttonConfig.scale, w, h);

                    drawable.setBounds(0, 0, (int) imageSize.width, (int) imageSize.height);

                    view.setCompoundDrawablesRelative(drawable, null, null, null);
                }
            });
        }
    }

    @Override
    public final void setHidden(boolean hidden, boolean animated) {

        // Returns early when the state is unchanged, so no animation replays. Otherwise super
        // records the new state before the animation runs and the visibility is set.
        boolean currentlyHidden = isHidden();
        if (hidden == currentlyHidden) return;

        super.setHidden(hidden, animated);

        if (hidden) {
            if (animated) {
                AnimationFactory.slideOutToTop(this);
            }
            setVisibility(View.GONE);
        } else {
            if (animated) {
                AnimationFactory.slideInFromTop(this);
            }
            setVisibility(View.VISIBLE);
        }
    }

    public void setContentTopMargin(boolean hideStatusBar, int topMargin) {
        // The margin applies only when the status bar is hidden; otherwise it is reset to 0.
        if (hideStatusBar) ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = topMargin;
        else ((ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams()).topMargin = 0;
    }

    /**
     * Each present, non-null key updates just its own property; absent keys keep the current
     * state.
     */
    public void applyOptions(JsonContext options) {
        if (!options.isNull("color")) setTitleColor(WebPageWidget.parseColor(options.optString("color"), 0xFF000000));
        if (!options.isNull("fontSize")) setTitleFontSize(options.optInt("fontSize"));
        if (!options.isNull("fontFamily")) setTitleFontFamily(options.optString("fontFamily"));
        if (!options.isNull("fontWeight")) setTitleFontWeight(WebPageWidget.parseFontWeight(options.optString("fontWeight")));
        if (!options.isNull("background") || !options.isNull("shadow")) setBackgroundAndShadow(options.optString("background", null), options.optString("shadow", null));

        if (!options.isNull("hideBackButton") || !options.isNull("leftButtons")) {
            ArgList buttons = options.optJSONBundle("leftButtons");
            // When leftButtons yields no bundle the list stays null, and updateLeftButtons only
            // toggles the back button. A bundle, even an empty one, gives a list.
            List<NavButtonConfig> buttonConfigs = buttons != null ? new ArrayList<NavButtonConfig>() : null;

            if (buttons != null && buttons.length() > 0) {
                for (int i = 0; i < buttons.length(); i++) {
                    JsonContext buttonConfig = buttons.getContext(i);
                    NavButtonConfig config = new NavButtonConfig(this.config.getResourceContext());
                    config.text = buttonConfig.optString("text");
                    config.color = WebPageWidget.parseColor(buttonConfig.optString("color"), this.config.titleColor);
                    // Per-button defaults are font size 17 and scale 4, and the color falls back
                    // to the title color.
                    config.fontSize = buttonConfig.optInt("fontSize", 17);
                    config.fontFamily = buttonConfig.optString("fontFamily", null);
                    config.fontWeight = WebPageWidget.parseFontWeight(buttonConfig.optString("fontWeight"));
                    config.iconPath = this.config.resolveIconPath(buttonConfig.optString("iconPath"));
                    config.scale = buttonConfig.optInt("scale", 4);
                    buttonConfigs.add(config);
                }
            }

            this.config.leftButtons = buttonConfigs;
            // A missing hideBackButton keeps the current flag; a non-empty button list still
            // forces it to true inside updateLeftButtons.
            this.config.hideBackButton = options.optBoolean("hideBackButton", this.config.hideBackButton);

            updateLeftButtons(this.config);
        }

        if (!options.isNull("rightButtons")) {
            ArgList buttons = options.optJSONBundle("rightButtons");
            // Unlike the left side, the list here is never null, so an empty or unreadable array
            // clears any existing right buttons.
            List<NavButtonConfig> buttonConfigs = new ArrayList<NavButtonConfig>();

            if (buttons != null && buttons.length() > 0) {
                for (int i = 0; i < buttons.length(); i++) {
                    JsonContext buttonConfig = buttons.getContext(i);
                    NavButtonConfig config = new NavButtonConfig(this.config.getResourceContext());
                    config.text = buttonConfig.optString("text");
                    config.color = WebPageWidget.parseColor(buttonConfig.optString("color"), this.config.titleColor);
                    config.fontSize = buttonConfig.optInt("fontSize", 17);
                    config.fontFamily = buttonConfig.optString("fontFamily", null);
                    config.fontWeight = WebPageWidget.parseFontWeight(buttonConfig.optString("fontWeight"));
                    config.iconPath = this.config.resolveIconPath(buttonConfig.optString("iconPath"));
                    config.scale = buttonConfig.optInt("scale", 4);
                    buttonConfigs.add(config);
                }
            }

            this.config.rightButtons = buttonConfigs;

            updateRightButtons(this.config);
        }
    }
}
