/*
 * Shows JavaScript error messages in red in a full-width dialog pinned to the top, without
 * dimming, that slides in and out vertically. showError must run before show(), because it creates
 * the ErrorView that onCreate installs as the content; appendError then adds further lines to that
 * view. Closing with the button or the back key animates the view upward and only then dismisses.
 * At that point the checkbox state is stored in a static flag that isSuppressed exposes for the
 * rest of the process.
 */
package com.evdavex.stable.debug;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdavex.stable.animation2.AnimationEndListener;
import com.evdavex.stable.animation2.CompatHelper;
import com.evdavex.stable.animation2.ToastHelper;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.device3.DeviceInfo;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.images.FontRegistry;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class JsErrorDialog extends Dialog {
    /**
     * Static, so it outlives each dialog instance; it is set only when an animated dismissal
     * finishes.
     */
    private static boolean suppressed;
    private int normalColor = 0xFFF1F1F1;
    private int pressedColor = 0xFFE6E6E6;
    /**
     * True while a slide animation runs, so back-key releases during it are ignored.
     */
    private boolean dismissing;
    private ErrorView errorView;

    public JsErrorDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window win = this.getWindow();
        win.setBackgroundDrawableResource(android.R.color.transparent);
        win.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        // setDimAmount is only called on API 14 and above; clearing FLAG_DIM_BEHIND removes
        // dimming on every version.
        if (DeviceInfo.sdkInt >= 14) {
            win.setDimAmount(0.0F);
        }

        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside do not close the dialog; the only ways out are the close button and the
        // back key, both animated.
        this.setCanceledOnTouchOutside(false);
    }

    protected StateListDrawable createButtonBackground() {
        int normal = normalColor;
        // Four equal colours make each gradient a flat fill.
        int[] norColors = new int[]{normal, normal, normal, normal};

        int pressed = pressedColor;
        int[] preColors = new int[]{pressed, pressed, pressed, pressed};
        GradientDrawable normalDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, norColors);
        GradientDrawable pressedDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, preColors);

        StateListDrawable sld = new StateListDrawable();
        // The pressed state is added before the empty state set, because StateListDrawable uses
        // the first matching entry and the empty set matches every state.
        sld.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        sld.addState(new int[]{}, normalDrawable);

        return sld;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // errorView must already exist from showError; it gets a hardware layer for the slide
        // animations.
        CompatHelper.setLayerTypeSafe(errorView, View.LAYER_TYPE_HARDWARE);
        ViewGroup.LayoutParams lp = LayoutUtils.newViewGroupParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(errorView, lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the down event stops Dialog's default cancel on back, leaving onKeyUp to run
        // the animated close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ignored while the enter or exit animation is still running, which also prevents
            // starting a second exit.
            if (dismissing) {
                return true;
            }
            dismissAnimated();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void show() {
        // The window is shown first; then the content slides from one parent height above into
        // place over 350 ms.
        super.show();
        // Without showError there is no view to animate, so the plain dialog is shown.
        if (errorView == null) {
            return;
        }
        TranslateAnimation toRightAni = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -1, TranslateAnimation.RELATIVE_TO_PARENT, 0);

        // Marks the entry animation as running, so back is ignored until it ends.
        dismissing = true;
        toRightAni.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onEnd() {
                dismissing = false;
            }

        });
        toRightAni.setDuration(350);
        errorView.startAnimation(toRightAni);
    }

    public static final boolean isSuppressed() {
        return suppressed;
    }

    public void dismissAnimated() {
        // Slides up by one parent height in 150 ms, decelerating; the actual dismissal happens
        // only in onEnd.
        TranslateAnimation toLeftAni = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, -1);
        dismissing = true;
        toLeftAni.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onEnd() {
                // JsErrorDialog.super.dismiss() is the plain Dialog dismissal, reached from inside
                // the anonymous listener once the view is out of sight.
                JsErrorDialog.super.dismiss();
                dismissing = false;
                if (errorView != null) {
                    // The checkbox is read at close time, so every close overwrites the flag,
                    // including clearing it when unchecked.
                    suppressed = errorView.isSuppressChecked();
                } else {
                    suppressed = false;
                }
                if (suppressed) {
                    ToastHelper.showMessage("重启应用或杀掉进程后将再次提示");
                }
            }

        });
        toLeftAni.setDuration(150);
        toLeftAni.setInterpolator(new DecelerateInterpolator());
        errorView.startAnimation(toLeftAni);
    }

    /**
     * Replaces any earlier view and its messages with a new view holding only info, built with the
     * given ctx.
     */
    public void showError(Context ctx, String info) {
        errorView = new ErrorView(ctx);
        errorView.appendMessage(info);
    }

    public void appendError(String info) {
        // Null or empty text is skipped; otherwise showError must have run first so that errorView
        // exists.
        if (StringUtils.isEmpty(info)) {
            return;
        }
        errorView.appendMessage(info);
    }

    private class ErrorView extends RelativeLayout {
        public ScrollView scrollView;
        public TextView messageView;
        private CheckBox suppressCheck;

        @SuppressWarnings({"deprecation"})
        public ErrorView(Context ctx) {
            super(ctx);
            this.setLayoutParams(LayoutUtils.newViewGroupParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            buildLayout(ctx);
        }

        public boolean isSuppressChecked() {
            return suppressCheck.isChecked();
        }

        public void appendMessage(String msg) {
            // Rebuilds the whole text, with each message followed by a newline.
            CharSequence prev = messageView.getText();
            StringBuilder b = new StringBuilder();
            b.append(prev.toString());
            b.append(msg).append("\n");

            messageView.setText(b.toString());
            // Posted so the scroll runs after the new text is laid out, keeping the latest error
            // in view.
            post(new Runnable() {

                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }

            });
        }

        @SuppressWarnings("deprecation")
        private void buildLayout(Context ctx) {
            // Root column pinned to the top: a title, a scroll area of height dipToPix(200), the
            // button bar, then a 2 px divider.
            LinearLayout root = new LinearLayout(ctx);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            LayoutParams lp = LayoutUtils.newRelativeParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            root.setLayoutParams(lp);
            this.addView(root);

            TextView title = new TextView(ctx);
            FontRegistry.setTextSize(title, 18);
            title.setPadding(
                    UZCoreUtil.dipToPix(5), UZCoreUtil.dipToPix(5),
                    UZCoreUtil.dipToPix(5), UZCoreUtil.dipToPix(5));
            title.setText("Javascript Error");
            title.setTextColor(Color.BLACK);
            title.setBackgroundColor(normalColor);
            title.setGravity(Gravity.CENTER);
            title.setLayoutParams(LayoutUtils.newLinearParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            root.addView(title);

            scrollView = new ScrollView(ctx);
            LinearLayout.LayoutParams lp2 = LayoutUtils.newLinearParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, UZCoreUtil.dipToPix(200));
            scrollView.setLayoutParams(lp2);
            messageView = new TextView(ctx);
            FontRegistry.setTextSize(messageView, 15);
            int padding = AppEnv.dpToPx(10);
            messageView.setPadding(padding, padding, padding, padding);
            // Opaque red text for the error lines.
            messageView.setTextColor(0xFFFF0000);
            scrollView.addView(messageView);
            root.addView(scrollView);

            FrameLayout buttonBarView = new FrameLayout(ctx);
            // The bar uses the pressed and normal backgrounds built by createButtonBackground.
            buttonBarView.setBackground(createButtonBackground());
            LayoutUtils.newLinearParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppEnv.dpToPx(40));
            root.addView(buttonBarView);

            TextView closeView = new TextView(ctx);
            FontRegistry.setTextSize(closeView, 18);
            closeView.setText(LocaleStrings.close);
            closeView.setPadding(UZCoreUtil.dipToPix(10),
                    UZCoreUtil.dipToPix(10), UZCoreUtil.dipToPix(10),
                    UZCoreUtil.dipToPix(10));
            closeView.setGravity(Gravity.CENTER);
            closeView.setTextColor(Color.BLUE);

            FrameLayout.LayoutParams closeLp = LayoutUtils.newFrameParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            closeLp.gravity = Gravity.CENTER;
            closeView.setLayoutParams(closeLp);
            buttonBarView.addView(closeView);
            // The close button runs the same animated dismissal as the back key.
            closeView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissAnimated();
                }

            });

            suppressCheck = new CheckBox(ctx);
            suppressCheck.setText("运行期间\n不再提示");
            FontRegistry.setTextSize(suppressCheck, 12);
            suppressCheck.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams checkLp = LayoutUtils.newFrameParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The checkbox sits at the left of the bar, over the full-width, centred close text.
            checkLp.gravity = Gravity.LEFT;
            suppressCheck.setLayoutParams(checkLp);
            buttonBarView.addView(suppressCheck);

            ImageView divider = new ImageView(ctx);
            divider.setBackgroundColor(Color.LTGRAY);
            LinearLayout.LayoutParams dlp = LayoutUtils.newLinearParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 2);
            divider.setLayoutParams(dlp);
            root.addView(divider);

        }

    }

}
