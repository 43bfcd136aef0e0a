/*
 * Builds an Android dialog with rounded white corners, an optional title, a scrollable message or
 * a text input, and up to three buttons in a bottom row. Builder collects texts, colors, listeners
 * and flags. Its build method then creates the MessageDialog window and a DialogLayout, hides or
 * restyles views according to which button texts are set, and installs the layout at 85% of the
 * screen width. The dialog keeps that layout in contentView, which dismiss and the input getters
 * read, so a dialog is usable only after build has assigned it. Button backgrounds come from
 * static helpers that round only the corners a button occupies.
 */
package com.evdavex.stable.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavex.stable.widget4.ScreenMetrics;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.device.SoftInputHelper;
import com.evdavex.stable.images.FontRegistry;

/**
 * Dialog whose body is a DialogLayout; the constructor is private, so instances come only from
 * Builder.build.
 */
public class MessageDialog extends Dialog {

    /**
     * Set by Builder.build as its last step; dismiss, getInputText and getInputField all
     * dereference it.
     */
    private DialogLayout contentView;

    /**
     * Hides the soft keyboard attached to the input field; dismiss calls this only while input
     * mode is on.
     */
    private void hideKeyboard() {

        SoftInputHelper.getInstance(getContext()).hideKeyboard(getInputField());
    }

    /**
     * PaintDrawable takes eight radii as x/y pairs for top-left, top-right, bottom-right and
     * bottom-left, so only the last pair, bottom-left, is rounded here. The leftmost button then
     * follows the window's corner. The radius is converted from dp to pixels first.
     */
    private static StateListDrawable roundedBottomLeftDrawable(float cornerRadius) {
        float radius = dpToPx(cornerRadius);
        float[] radii = {0, 0, 0, 0, 0, 0, radius, radius};
        return stateDrawable(radii);
    }

    /**
     * Rounds only the third pair, the bottom-right corner, for the rightmost button.
     */
    private static StateListDrawable roundedBottomRightDrawable(float cornerRadius) {
        float radius = dpToPx(cornerRadius);
        float[] radii = {0, 0, 0, 0, radius, radius, 0, 0};
        return stateDrawable(radii);
    }

    /**
     * Window background: solid white with all four corners rounded by the converted radius, the
     * same radius the bottom buttons use, so their corners line up with the window outline.
     */
    static Drawable roundedDrawable(float cornerRadius) {
        float radius = dpToPx(cornerRadius);
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        PaintDrawable drawable = new PaintDrawable(Color.WHITE);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /**
     * The keyboard is hidden before the window closes, and only in input mode; in message mode the
     * dismissal goes straight to the base class.
     */
    @Override
    public void dismiss() {

        if (contentView.isInputEnabled()) {
            hideKeyboard();
        }

        super.dismiss();
    }

    /**
     * Uses the light device-default dialog theme. Outside touches do not cancel at first, but
     * Builder.build overrides this with its cancelable flag right after construction.
     */
    private MessageDialog(Context context, float cornerRadius) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        // The feature must be requested before content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the theme's window background so the window shows rounded corners.
        this.getWindow()
                .setBackgroundDrawable(roundedDrawable(cornerRadius));
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Light grey input background with only the bottom-left and bottom-right corners rounded; when
     * rounded is false all radii are zero. The radius is used as passed, without the dp conversion
     * the other helpers apply.
     */
    private static Drawable backgroundDrawable(boolean rounded, float cornerRadius) {
        if (!rounded)
            cornerRadius = 0;
        float[] radii = {0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        PaintDrawable drawable = new PaintDrawable(0xfff7f7f7);
        drawable.setCornerRadii(radii);
        return drawable;
    }

    /**
     * Returns an empty string whenever input mode is off, whatever the field holds.
     */
    public final String getInputText() {
        return contentView.getInputText();
    }

    /**
     * With rounded true, both bottom corners are rounded, for a button left alone in the row; with
     * false all corners stay square, as for the middle button.
     */
    private static StateListDrawable optionalBottomDrawable(boolean rounded, float cornerRadius) {
        float radius = rounded ? dpToPx(cornerRadius) : 0;
        float[] radii = {0, 0, 0, 0, radius, radius, radius, radius};
        return stateDrawable(radii);
    }

    public final EditText getInputField() {
        return contentView.getInputField();
    }

    /**
     * Two-state background: light grey while pressed, white otherwise. The pressed entry is added
     * first because StateListDrawable uses the first entry that matches, and the empty state set
     * matches every state.
     */
    private static StateListDrawable stateDrawable(float[] radii) {
        PaintDrawable normal = new PaintDrawable(0xffffffff);
        normal.setCornerRadii(radii);
        PaintDrawable pressed = new PaintDrawable(0xffeaeaea);
        pressed.setCornerRadii(radii);
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[]{android.R.attr.state_pressed}, pressed);
        stateList.addState(new int[0], normal);
        return stateList;
    }

    public static float dpToPx(float dp) {
        return ScreenMetrics.dpToPx(dp);
    }

    /**
     * Takes 85% of the screen width from ScreenMetrics and rounds it to the nearest pixel; for
     * example, a 1080 px wide screen gives 918.
     */
    public static int getDialogWidth() {
        return Math.round(ScreenMetrics.screenWidth * 0.85f);
    }

    /**
     * Integer form of dpToPx, used for the margins, paddings and minimum heights in DialogLayout.
     */
    public static int scaleSize(int size) {
        return ScreenMetrics.dpToPx(size);
    }

    /**
     * setAllCaps exists only from API 14 (Ice Cream Sandwich), so older versions and a null button
     * return early and keep the theme's capitalization.
     */
    static void disableAllCaps(Button button) {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) || (button == null)) {
            return;
        }
        button.setAllCaps(false);
    }

    /**
     * Vertical dialog body: a content column holding the title, a row with message or input, a
     * divider and a button row.
     */
    private static class DialogLayout extends LinearLayout {

        /**
         * The buttons sit left to right as negative, neutral and positive; build hides any whose
         * text is unset.
         */
        private Button positiveButton;
        private Button neutralButton;
        private Button negativeButton;
        private TextView titleView;
        private TextView messageView;
        private LinearLayout contentRow;
        /**
         * firstDivider separates negative from neutral, and secondDivider separates neutral from
         * positive; build hides them together with the buttons they border.
         */
        private View firstDivider;
        private View secondDivider;
        private EditText inputField;
        /**
         * scrollView wraps messageView and shares contentRow with inputField; setInputMode keeps
         * exactly one of the two visible.
         */
        private ScrollView scrollView;
        /**
         * Starts false, which matches buildLayout leaving the input field GONE and the message
         * visible.
         */
        private boolean inputEnabled;

        /**
         * Builds the whole view tree at once, so every field is non-null after construction;
         * Builder.build reads and changes these fields directly.
         */
        private DialogLayout(Context context, float cornerRadius) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            buildLayout(context, cornerRadius);
        }

        /**
         * Replaces the message and input in contentRow with v. setInputMode still changes the
         * now-detached views.
         */
        public void setContentView(View v) {
            contentRow.removeAllViews();
            // The custom view fills the row with a 5 dp margin on every side.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            int margin = MessageDialog.scaleSize(5);
            params.setMargins(margin, margin, margin, margin);
            v.setLayoutParams(params);
            contentRow.addView(v);
        }

        /**
         * Text set through setInputText while input is off is still not returned; the result is ""
         * until input mode is on.
         */
        public String getInputText() {
            return inputEnabled ? inputField.getText().toString() : "";
        }

        public boolean isInputEnabled() {
            return inputEnabled;
        }

        public EditText getInputField() {
            return inputField;
        }


        /**
         * If the mode is unchanged, only the hint is updated. For example, build's default call
         * with false on a fresh layout just sets the hint on the hidden field. Turning input off
         * keeps the old hint.
         */
        public void setInputMode(boolean enabled, String hint) {
            if (inputEnabled == enabled) {
                inputField.setHint(hint);
                return;
            }

            inputEnabled = enabled;
            if (enabled) {
                scrollView.setVisibility(View.GONE);
                inputField.setVisibility(View.VISIBLE);
                inputField.setHint(hint);
            } else {
                scrollView.setVisibility(View.VISIBLE);
                inputField.setVisibility(View.GONE);
            }
        }

        /**
         * Sets the text even while input mode is off; the text appears once the field is made
         * visible.
         */
        public void setInputText(String text) {
            inputField.setText(text);
        }

        /**
         * Builds top to bottom. contentLayout, with a 15 dp top margin, holds the title,
         * contentRow, a 1 px divider and the horizontal button row. The message and input views go
         * into contentRow, so contentRow is created before them.
         */
        private void buildLayout(Context context, float cornerRadius) {
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams contentLayoutParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            contentLayoutParams.gravity = Gravity.CENTER;
            contentLayoutParams.topMargin = MessageDialog.scaleSize(15);
            contentLayout.setLayoutParams(contentLayoutParams);
            addView(contentLayout);


            // The localized alert title is only a default; build either replaces it or hides the
            // view.
            titleView = new TextView(context);
            titleView.setTextColor(0xff111111);
            FontRegistry.setTextStyle(titleView, 500);
            FontRegistry.setTextSize(titleView, 16.0F);
            titleView.setText(LocaleStrings.alertTitle);

            LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            int margin = MessageDialog.scaleSize(5);
            titleParams.setMargins(margin, margin, margin, margin);
            titleView.setLayoutParams(titleParams);
            contentLayout.addView(titleView);

            // contentRow stays at least 45 dp tall even with an empty message, and keeps a 10 dp
            // gap above the divider.
            contentRow = new LinearLayout(context);
            contentRow.setMinimumHeight(MessageDialog.scaleSize(45));
            LinearLayout.LayoutParams contentRowLayoutParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            contentRowLayoutParams.gravity = Gravity.CENTER;
            contentRowLayoutParams.bottomMargin = MessageDialog.scaleSize(10);
            contentRow.setLayoutParams(contentRowLayoutParams);

            contentLayout.addView(contentRow);

            // margin (5 dp) becomes the inner padding of the message and the input; outerPadding
            // (15 dp) becomes their left and right margins.
            margin = MessageDialog.scaleSize(5);
            int outerPadding = MessageDialog.scaleSize(15);

            messageView = new TextView(context);
            messageView.setTextColor(0xff111111);
            FontRegistry.setTextSize(messageView, 14.0F);
            messageView.setPadding(margin, margin, margin, margin);
            scrollView = new ScrollView(context);

            // FrameLayout params are used because ScrollView is a FrameLayout and lays out its
            // single child with them.
            FrameLayout.LayoutParams messageLayoutParams =
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            messageView.setLayoutParams(messageLayoutParams);
            scrollView.addView(messageView);

            LinearLayout.LayoutParams scrollViewLayoutParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            scrollViewLayoutParams.leftMargin = outerPadding;
            scrollViewLayoutParams.rightMargin = outerPadding;
            scrollView.setLayoutParams(scrollViewLayoutParams);
            contentRow.addView(scrollView);

            // Added to the same row after scrollView, and both are full width, so visibility alone
            // decides which one takes the row.
            inputField = new EditText(context);

            inputField.setBackground(MessageDialog.backgroundDrawable(true, cornerRadius));
            inputField.setTextColor(0xff111111);
            FontRegistry.setTextSize(inputField, 14.0F);
            inputField.setText("");
            inputField.setPadding(margin, margin, margin, margin);
            // Hidden until setInputMode turns input on; the message shows by default.
            inputField.setVisibility(View.GONE);

            LayoutParams inputFieldParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            inputFieldParams.leftMargin = outerPadding;
            inputFieldParams.rightMargin = outerPadding;
            inputField.setLayoutParams(inputFieldParams);
            contentRow.addView(inputField);

            // 1 px horizontal divider between the content and the buttons, in the same grey as the
            // vertical dividers.
            View spacer = new View(context);

            spacer.setBackgroundColor(0xfff0f0f0);

            LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);

            spacer.setLayoutParams(dividerLayoutParams);
            contentLayout.addView(spacer);

            // Every button below has MATCH_PARENT width and weight 1, so the visible buttons share
            // the row equally; GONE buttons and dividers take no space.
            LinearLayout buttonContainer = new LinearLayout(context);
            buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
            buttonContainer.setMinimumHeight(MessageDialog.scaleSize(30));

            LinearLayout.LayoutParams buttonContainerParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            buttonContainer.setLayoutParams(buttonContainerParams);
            contentLayout.addView(buttonContainer);

            negativeButton = new Button(context);

            negativeButton.setBackground(MessageDialog.roundedBottomLeftDrawable(cornerRadius));
            negativeButton.setTextColor(0xff000000);
            FontRegistry.setTextSize(negativeButton, 16.0F);
            negativeButton.setText(LocaleStrings.cancel);

            MessageDialog.disableAllCaps(negativeButton);

            LinearLayout.LayoutParams negativeButtonParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            negativeButtonParams.weight = 1.0F;
            negativeButton.setLayoutParams(negativeButtonParams);
            buttonContainer.addView(negativeButton);

            firstDivider = new View(context);
            firstDivider.setBackgroundColor(0xfff0f0f0);

            LinearLayout.LayoutParams firstDividerParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);

            firstDivider.setLayoutParams(firstDividerParams);
            buttonContainer.addView(firstDivider);

            neutralButton = new Button(context);

            // The neutral button sits between the other two, so none of its corners are rounded.
            neutralButton.setBackground(MessageDialog.optionalBottomDrawable(false, cornerRadius));
            neutralButton.setTextColor(0xff0a998c);
            FontRegistry.setTextSize(neutralButton, 16.0F);
            neutralButton.setText(LocaleStrings.ignore);

            MessageDialog.disableAllCaps(neutralButton);

            LinearLayout.LayoutParams neutralButtonParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            neutralButtonParams.weight = 1.0F;
            neutralButton.setLayoutParams(neutralButtonParams);
            buttonContainer.addView(neutralButton);

            secondDivider = new View(context);
            secondDivider.setBackgroundColor(0xfff0f0f0);

            LinearLayout.LayoutParams secondDividerParams = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);

            secondDivider.setLayoutParams(secondDividerParams);
            buttonContainer.addView(secondDivider);

            positiveButton = new Button(context);

            // The rightmost button rounds only its bottom-right corner.
            positiveButton.setBackground(MessageDialog.roundedBottomRightDrawable(cornerRadius));
            positiveButton.setTextColor(0xff576B95);
            FontRegistry.setTextSize(positiveButton, 16.0F);
            positiveButton.setText(LocaleStrings.ok);

            MessageDialog.disableAllCaps(positiveButton);

            LinearLayout.LayoutParams positiveButtonParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            positiveButtonParams.weight = 1.0F;
            positiveButton.setLayoutParams(positiveButtonParams);
            buttonContainer.addView(positiveButton);
        }
    }

    /**
     * Setters only store values; no view is touched until build, and each build creates a new
     * dialog and layout from the values current at that moment.
     */
    public static class Builder {
        private String title;
        private String message;
        private String inputDefault;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        /**
         * These color defaults equal the ones DialogLayout gives the buttons; cornerRadius is in
         * dp.
         */
        public int negativeColor = 0xff000000;
        public int positiveColor = 0xff576B95;
        public float cornerRadius = 3;
        public boolean inputEnabled;
        public String inputHint;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        private View customView;
        private int titleGravity = Gravity.CENTER;
        private int messageGravity = Gravity.LEFT;
        /**
         * build applies this flag to both back-key cancelling and cancelling by an outside touch.
         */
        private boolean cancelable = true;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public MessageDialog.Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MessageDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialog.Builder setInputText(String text) {
            this.inputDefault = text;
            return this;
        }

        public MessageDialog.Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialog.Builder setNegativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public MessageDialog.Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public MessageDialog.Builder setMessageGravity(int gravity) {
            messageGravity = gravity;
            return this;
        }

        public MessageDialog.Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            this.neutralText = text;
            this.neutralListener = listener;
            return this;
        }

        public MessageDialog.Builder setCornerRadius(float radius) {
            this.cornerRadius = radius;
            return this;
        }

        public MessageDialog.Builder setPositiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public MessageDialog.Builder setInput(boolean enabled, String hint) {
            this.inputEnabled = enabled;
            this.inputHint = hint;
            return this;
        }

        public MessageDialog.Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Creates the window first, then the layout, then adjusts visibility according to which
         * texts are non-null. contentView is assigned last.
         */
        public final MessageDialog build() {
            MessageDialog dialog = new MessageDialog(context, cornerRadius);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            DialogLayout layout = new DialogLayout(context, cornerRadius);

            // A null title hides the title view instead of showing the default alert title.
            if (title == null) {
                layout.titleView.setVisibility(View.GONE);
            } else {
                layout.titleView.setText(title);
                layout.titleView.setGravity(titleGravity);
            }

            // The neutral button stays only when all three texts are set; otherwise it and the
            // first divider are hidden. Its click handler is wired here, while its text is applied
            // further down.
            if ((neutralText != null) && (positiveText != null) && (negativeText != null)) {
                layout.positiveButton.setText(positiveText);
                layout.positiveButton.setTextColor(positiveColor);
                layout.neutralButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Each handler dismisses first and then calls its listener, which may be
                        // null. -3, -1 and -2 are the values of DialogInterface.BUTTON_NEUTRAL,
                        // BUTTON_POSITIVE and BUTTON_NEGATIVE.
                        dialog.dismiss();
                        if (neutralListener != null) {
                            neutralListener.onClick(dialog, -3);
                        }
                    }
                });
            } else {
                layout.neutralButton.setVisibility(View.GONE);
                layout.firstDivider.setVisibility(View.GONE);
            }
            if (positiveText != null) {
                layout.positiveButton.setText(positiveText);
                layout.positiveButton.setTextColor(positiveColor);
                layout.positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, -1);
                        }
                    }
                });
            } else {
                // Without a positive text the neutral button is already hidden, so the negative
                // button is the only one left and gets both bottom corners rounded.
                layout.positiveButton.setVisibility(View.GONE);
                layout.secondDivider.setVisibility(View.GONE);
                layout.negativeButton.setBackground(MessageDialog.optionalBottomDrawable(true, cornerRadius));
            }
            if (negativeText != null) {
                layout.negativeButton.setText(negativeText);
                layout.negativeButton.setTextColor(negativeColor);
                layout.negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, -2);
                        }
                    }
                });
            } else {
                // Likewise, without a negative text the positive button stands alone and rounds
                // both bottom corners. If both texts are null, no button in the row stays visible.
                layout.negativeButton.setVisibility(View.GONE);
                layout.secondDivider.setVisibility(View.GONE);
                layout.positiveButton.setBackground(MessageDialog.optionalBottomDrawable(true, cornerRadius));
            }
            // The text is applied even if the button was hidden above, in which case it stays
            // invisible.
            if (neutralText != null) {
                layout.neutralButton.setText(neutralText);
            }
            // Without a message the view keeps empty text, and contentRow's 45 dp minimum height
            // still reserves the space.
            if (message != null) {
                layout.messageView.setText(message);
                layout.messageView.setGravity(messageGravity);
            }
            if (customView != null)
                layout.setContentView(customView);

            // Runs on every build, even when input is off, so the hint is always passed to the
            // field.
            layout.setInputMode(inputEnabled, inputHint);
            if (inputDefault != null) {
                layout.setInputText(inputDefault);
            }

            // Width is fixed at 85% of the screen, and the height wraps the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(MessageDialog.getDialogWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            dialog.contentView = layout;
            return dialog;
        }
    }
}
