/*
 * Shows short messages either as a view added to a RelativeLayout and animated in place, or as a
 * platform Toast through SystemToast. getOrCreate keeps at most one in-layout instance per layout
 * in activeToasts and reuses it with new text, gravity and duration; picking a system toast
 * dismisses that cached instance, and picking the in-layout form cancels the current system toast.
 * show plays the entry animation and schedules hideTask after the duration; hideTask runs
 * startHide, which fades the view out and then calls dismiss to remove the view, cancel the Toast
 * and drop the cache entry. SystemToast keeps one static current Toast and cancels it whenever a
 * new one is shown.
 */
package com.evdavex.stable.animation2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.images.FontRegistry;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.prefs.MainThread;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.util.Hashtable;

public class ToastHelper {
    /**
     * Left and right margin of 18dp for in-layout toasts; offsetBottom (80dp) serves as both the
     * bottom margin and the top margin, depending on gravity.
     */
    static int offsetSide;
    static {
        offsetSide = UZCoreUtil.dipToPix(18);
        offsetBottom = UZCoreUtil.dipToPix(80);
        activeToasts = new Hashtable<Integer, ToastHelper>();
    }

    private Animation showAnimation;
    private Animation hideAnimation;
    private View contentView;
    /**
     * Set by dismiss; once true, startHide and dismiss return at once.
     */
    private boolean hidden;
    /**
     * Set only by startHide, so onHideEnd dismisses only after a hide was asked for; the end of
     * the show animation also calls onHideEnd but changes nothing unless a hide is pending.
     */
    private boolean hideRequested;
    protected ToastOptions options;
    private Toast toast;
    private Runnable hideTask;
    private Integer cacheKey;
    static int offsetBottom;
    // one in-layout toast per parent layout, keyed by the layout's hash code
    static Hashtable<Integer, ToastHelper> activeToasts;

    /**
     * If the view is not on screen the fade is skipped and onHideEnd is posted directly; otherwise
     * it runs after the fade ends. Posting to the main thread keeps dismiss out of the animation
     * callback.
     */
    private void startHide() {
        if (this.isHidden()) {
            return;
        }
        this.hideRequested = true;
        if (!this.contentView.isShown()) {
            MainThread.postToMain(new Runnable(){

                @Override
                public void run() {
                    ToastHelper.this.onHideEnd();
                }
            });
            return;
        }
        this.hideAnimation.setAnimationListener(new AnimationEndListener(){

            @Override
            public void onEnd() {
                MainThread.postToMain(new Runnable(){

                    @Override
                    public void run() {
                        ToastHelper.this.onHideEnd();
                    }
                });
            }
        });
        this.contentView.startAnimation(this.hideAnimation);
    }

    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * A duration of 0 or less becomes 2000 ms. Calling show again pushes the hide back: with
     * duration 3000, calls at 0 ms and 1000 ms hide the toast at about 4000 ms.
     */
    public void show() {
        if (this.options.duration <= 0) {
            this.options.duration = 2000;
        }
        this.showAnimation.setAnimationListener(new AnimationEndListener(){

            @Override
            public void onEnd() {
                MainThread.postToMain(new Runnable(){

                    @Override
                    public void run() {
                        ToastHelper.this.onHideEnd();
                    }
                });
            }
        });
        // restart the auto-hide timer
        MainThread.removeFromMain(this.hideTask);
        MainThread.postToMainDelayed(this.hideTask, this.options.duration);
        this.contentView.startAnimation(this.showAnimation);
    }

    /**
     * Used only by SystemToast; sets just hideTask and options, leaving the view, Toast, cache key
     * and animations unset.
     */
    private ToastHelper(ToastOptions toastOptions) {
        this.hideTask = new Runnable(){

            @Override
            public void run() {
                ToastHelper.this.startHide();
            }
        };
        this.options = toastOptions;
    }

    /**
     * The cache key is the layout's hash code, so each layout has at most one in-layout toast,
     * which is updated in place rather than recreated.
     */
    public static ToastHelper getOrCreate(RelativeLayout layout, ToastOptions toastOptions) {
        Context context = layout.getContext();
        Integer key = layout.hashCode();
        ToastHelper toastHelper = activeToasts.get(key);
        if (toastOptions.useSystemToast) {
            if (toastHelper != null) {
                toastHelper.dismiss();
            }
            return new SystemToast(context, toastOptions);
        }
        SystemToast.cancelCurrent();
        if (toastHelper != null) {
            toastHelper.setDuration(toastOptions.duration);
            toastHelper.setGravity(toastOptions.gravity);
            toastHelper.setText(toastOptions.text);
            return toastHelper;
        }
        // The Toast is made only for its view and is never shown here; it is kept so setText and
        // dismiss can update and cancel it. getView may return null, in which case a ToastView is
        // built instead.
        Toast toast = Toast.makeText(context, toastOptions.text, Toast.LENGTH_SHORT);
        toast.setText(toastOptions.text);
        View view = toast.getView();
        if (view == null) {
            view = ToastView.create(context, toastOptions.text);
        }
        if (view != null) {
            ToastHelper.applyPosition(view, toastOptions.gravity);
            layout.addView(view);
        }
        ToastHelper created = new ToastHelper(toast, view, toastOptions, key);
        activeToasts.put(key, created);
        return created;
    }

    /**
     * Always a system toast on the application context, run on the main thread; gravity 0 puts it
     * at the bottom and duration 0 gives LENGTH_SHORT.
     */
    public static final void showMessage(final String message) {
        MainThread.runOnMainThread(new Runnable(){

            @Override
            public void run() {
                ToastOptions toastOptions = new ToastOptions(true);
                toastOptions.text = message;
                WebviewManager context = WebviewManager.requireInstance();
                SystemToast toast = new SystemToast(context.getAppContext(), toastOptions);
                toast.show();
            }
        });
    }

    /**
     * No-op when the gravity is unchanged; otherwise fresh layout params replace the old ones.
     */
    public final void setGravity(int gravity) {
        ToastOptions toastOptions = this.options;
        if (toastOptions.gravity == gravity) {
            return;
        }
        toastOptions.gravity = gravity;
        ToastHelper.applyPosition(this.contentView, gravity);
    }

    /**
     * Hides and detaches the view, cancels the held Toast and removes this instance from
     * activeToasts, so the next getOrCreate on that layout builds a new one.
     */
    public void dismiss() {
        if (this.isHidden()) {
            return;
        }
        this.contentView.setVisibility(View.INVISIBLE);
        ViewGroup parent = (ViewGroup)this.contentView.getParent();
        if (parent != null) {
            parent.removeView(this.contentView);
            this.contentView = null;
        }
        if (this.toast != null) {
            this.toast.cancel();
            this.toast = null;
        }
        activeToasts.remove(this.cacheKey);
        this.setHidden(true);
    }

    /**
     * Updates both the held Toast and a ToastView; a view that came from toast.getView() is
     * updated through toast.setText.
     */
    public final void setText(String text) {
        if (this.toast != null) {
            this.toast.setText(text);
        }
        if (this.contentView instanceof ToastView) {
            ((ToastView)this.contentView).setText(text);
        }
    }

    public final void setDuration(int duration) {
        this.options.duration = duration;
    }

    private void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    private void onHideEnd() {
        if (this.hideRequested) {
            this.dismiss();
        }
    }

    /**
     * Hide is a 150 ms fade to transparent. Show runs for 300 ms, fading from 0.3 to full opacity
     * while sliding up 120 px into place with an overshoot interpolator.
     */
    private void initAnimations(Context context) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        this.hideAnimation = fadeOut;
        fadeOut.setDuration(150L);
        Animation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 0.0f, 120.0f, 0.0f);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.overshoot_interpolator));
        this.showAnimation = animationSet;
        this.showAnimation.setDuration(300L);
    }

    /**
     * Gravity 2 pins the view to the top with an 80dp top margin, 1 centres it, and any other
     * value pins it to the bottom with an 80dp bottom margin; it is always centred horizontally
     * with 18dp side margins.
     */
    private final static void applyPosition(View view, int gravity) {
        RelativeLayout.LayoutParams layoutParams = LayoutUtils.newWrapParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        if (gravity == 2) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.topMargin = offsetBottom;
        } else if (gravity == 1) {
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.bottomMargin = offsetBottom;
        }
        layoutParams.rightMargin = (layoutParams.leftMargin = offsetSide);
        view.setLayoutParams(layoutParams);
    }

    /**
     * The view must be non-null because the animations are built from its context; getOrCreate
     * passes the view after the ToastView fallback.
     */
    private ToastHelper(Toast toast, View view, ToastOptions toastOptions, Integer cacheKey) {
        this.hideTask = new Runnable(){

            @Override
            public void run() {
                ToastHelper.this.startHide();
            }
        };
        this.toast = toast;
        this.options = toastOptions;
        this.contentView = view;
        this.cacheKey = cacheKey;
        this.initAnimations(view.getContext());
    }

    /**
     * duration is in milliseconds and gravity uses the codes read by applyPosition and
     * SystemToast.show (2 top, 1 centre, else bottom).
     */
    public static class ToastOptions {
        public int duration;
        public final boolean useSystemToast;
        public String text;
        public int gravity;

        public ToastOptions(boolean useSystemToast) {
            this.useSystemToast = useSystemToast;
        }
    }

    /**
     * Maps options onto a platform Toast on each show and keeps the one currently shown in a
     * static field, so only one system toast from this class is visible at a time.
     */
    static class SystemToast
            extends ToastHelper {
        private static Toast currentToast;
        Context context;

        static void replaceCurrent(Toast toast) {
            SystemToast.cancelCurrent();
            currentToast = toast;
        }

        static void cancelCurrent() {
            if (currentToast != null) {
                currentToast.cancel();
            }
            currentToast = null;
        }

        SystemToast(Context context, ToastOptions toastOptions) {
            super(toastOptions);
            this.context = context;
        }

        @Override
        public void show() {
            // Durations over 2000 ms choose LENGTH_LONG and others LENGTH_SHORT: 2000 gives short,
            // 2001 gives long.
            int length = this.options.duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(this.context, this.options.text, length);
            toast.setText(this.options.text);
            int yOffset = UZCoreUtil.dipToPix(80);
            int gravity = this.options.gravity;
            // Top uses a 60dp y offset. Center uses -10dp, which lifts it slightly. Bottom uses
            // 80dp.
            if (gravity == 2) {
                gravity = Gravity.TOP;
                yOffset = UZCoreUtil.dipToPix(60);
            } else if (gravity == 1) {
                gravity = Gravity.CENTER;
                yOffset = -UZCoreUtil.dipToPix(10);
            } else {
                gravity = Gravity.BOTTOM;
            }
            toast.setGravity(gravity, 0, yOffset);
            // The previous system toast is cancelled before this one is recorded and shown.
            SystemToast.replaceCurrent(toast);
            toast.show();
        }
    }

    /**
     * Vertical LinearLayout holding one centred white TextView with 10dp side and 12dp vertical
     * margins; used when the platform Toast has no view.
     */
    private static class ToastView
            extends LinearLayout {
        private TextView messageView;

        public ToastView(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);
            this.messageView = new TextView(context);
            this.messageView.setGravity(Gravity.CENTER_HORIZONTAL);
            this.messageView.setTextColor(Color.WHITE);
            FontRegistry.setTextSize(this.messageView, 14.0f, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            int sideMargin = AppEnv.dpToPx(10);
            int verticalMargin = AppEnv.dpToPx(12);
            layoutParams.rightMargin = sideMargin;
            layoutParams.leftMargin = sideMargin;
            layoutParams.bottomMargin = verticalMargin;
            layoutParams.topMargin = verticalMargin;
            this.messageView.setLayoutParams(layoutParams);
            this.addView(this.messageView);
            // Both gradient stops use the same colour, so the background is a flat fill with 20 px
            // rounded corners.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-1610612736, -1610612736});
            gradientDrawable.setCornerRadius(20.0f);
            this.setBackground(gradientDrawable);
        }

        static ToastView create(Context context, String text) {
            ToastView toastView = new ToastView(context);
            toastView.setText(text);
            return toastView;
        }

        void setText(String text) {
            this.messageView.setText(text);
        }
    }

}
