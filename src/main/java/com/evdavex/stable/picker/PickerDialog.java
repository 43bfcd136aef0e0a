/*
 * Shows a PickerView as a full-width panel pinned to the bottom of the screen over a 0.4 dim,
 * sliding it up when shown and down before closing. The dialog is its own show listener, and
 * dismiss only starts the slide-out; DismissEndHandler then closes the window once that animation
 * ends. setContentView must receive the PickerView before the dialog is shown, dismissed or sent a
 * back key, because updateLayout, both animations and the back handling all use that panel.
 * Touches on the dialog itself are consumed, and the back key never cancels it directly.
 */
package com.evdavex.stable.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class PickerDialog extends Dialog implements DialogInterface.OnShowListener {
    private PickerView panel;

    public PickerDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the panel never cancel the dialog.
        setCanceledOnTouchOutside(false);
        setOnShowListener(this);

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The dim amount is set only on API level 14 and above; older levels keep the default dim.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            window.setDimAmount(0.4f);
        }
    }

    @Override
    public void dismiss() {
        // Starting the slide-out is queued on the panel's message queue, and the window stays open
        // until DismissEndHandler runs.
        panel.post(new Runnable() {
            @Override
            public void run() {
                panel.startAnimation(createDismissAnimation());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are swallowed on key down so the default handling cannot cancel the dialog;
        // the close is triggered on key up.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        } else {
            // On key up, back asks the panel to close instead of dismissing the dialog here.
            panel.close();
            return true;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        panel.post(new Runnable() {
            @Override
            public void run() {
                panel.startAnimation(createShowAnimation());
            }
        });
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // The cast requires a PickerView, and any other View throws ClassCastException. The panel
        // is stored before updateLayout runs, because updateLayout reads its content height.
        panel = (PickerView) view;
        updateLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private Animation createShowAnimation() {
        // Slides from one parent height below (y 1.0) up to its resting place (y 0.0) over 350 ms,
        // using the default interpolator.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        anim.setAnimationListener(new ShowEndHandler());
        anim.setDuration(350);

        return anim;
    }

    private Animation createDismissAnimation() {
        // Reverses the show slide, from y 0.0 down to 1.0 parent height, in 200 ms with
        // deceleration.
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
        anim.setAnimationListener(new DismissEndHandler());
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());

        return anim;
    }

    /**
     * The width matches the screen; the height follows the panel's content, so call this again after
     * that changes.
     */
    public void updateLayout() {
        Window window = getWindow();
        // When getWindow returns null, the layout is left unchanged.
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = panel.getContentHeight();
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    /**
     * Reduces Animation.AnimationListener to a single onEnd hook. Start and repeat are final
     * no-ops, so subclasses can react only to the end.
     */
    abstract class AnimationEndHandler implements Animation.AnimationListener {
        @Override
        public final void onAnimationEnd(Animation animation) {
            onEnd();
        }

        public abstract void onEnd();

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }
    }

    final class ShowEndHandler extends AnimationEndHandler {
        @Override
        public void onEnd() {
        }
    }

    // Closes the dialog for real once the slide-out animation has finished.
    final class DismissEndHandler extends AnimationEndHandler {
        @Override
        public void onEnd() {
            // The qualified super call reaches Dialog.dismiss and skips this class's override,
            // which would otherwise start another slide-out.
            PickerDialog.super.dismiss();
        }
    }
}
