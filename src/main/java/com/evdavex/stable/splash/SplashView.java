/*
 * Builds the full-screen splash. When a launcher config is stored it shows the ad image with a
 * countdown skip button; otherwise it shows the app's splash drawable. A notice overlay goes on
 * top when the manager runs online. Taps and the countdown become close events sent to one
 * OnCloseListener, but only while ads are enabled. closeAd fades the view out, and onAnimationEnd
 * then removes it from its parent. While the overlay exists closeAd does nothing unless the build
 * is debuggable, so the overlay's enter button removes it first and closes one second later.
 */
package com.evdavex.stable.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.stable.resource.ExitTask;
import com.evdavex.stable.resource.ResourceUtil;
import com.evdavex.stable.config.AppConfig;
import com.evdavex.stable.device2.WindowUtils;
import com.evdavex.stable.device3.WindowInsetsHelper;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.color.ThemeColors;
import com.evdavex.stable.frame.AnimationPair;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.images.FontRegistry;
import com.evdavex.stable.prefs.AppPrefs;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.update.LauncherConfig;
import com.evdavex.stable.widget2.ResourceHelper;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class SplashView extends FrameLayout {
    private Object payload;
    private OnCloseListener listener;
    private CountdownButton skipButton;
    private boolean adEnabled;
    /**
     * Display time in milliseconds; it stays -1 unless an ad config loads, and SplashController
     * then uses its 3000 ms default.
     */
    private long duration = -1;
    /**
     * Set only from outside, by SplashController, after a tap's payload has been checked.
     */
    private boolean dismissed;
    /**
     * Only stored and read; setting it starts no animation.
     */
    private boolean showing;
    private WarningView noticeView;

    private void removeFromParent() {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // Runs after the view is detached, and also when it had no parent.
        Context context = this.getContext().getApplicationContext();
        if (ResourceUtil.isSupported(context)) {
            MainThread.postToMainDelayed(new ExitTask(), 500);
        }
    }

    public boolean isDismissed() {
        return dismissed;
    }

    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // Hidden first so the faded view does not show again at full alpha once the animation
        // ends. Removal is posted so it runs after this callback returns.
        this.setVisibility(INVISIBLE);
        this.post(new Runnable() {
            public void run() {
                removeFromParent();
            }
        });
    }

    protected void onAnimationStart() {
        super.onAnimationStart();
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public SplashView(Context context) {
        super(context);
        this.setupViews(context);
    }

    public long getDuration() {
        return this.duration;
    }

    public Object getPayload() {
        return payload;
    }

    private void removeAfterDelay(final AnimationPair pair) {
        // The overlay is removed and nulled before closing, because closeAd does nothing while it
        // is set outside debuggable builds.
        this.removeView(this.noticeView);
        this.noticeView = null;
        this.postDelayed(new Runnable() {
            public void run() {
                SplashView.this.closeAd(pair);
            }
        }, 1000);
    }

    public void setShowing(boolean showing) {
        if (this.showing != showing) {
            this.showing = showing;
        }
    }

    public boolean isAdEnabled() {
        return this.adEnabled;
    }

    public void setListener(OnCloseListener listener) {
        // A tap anywhere on the splash sends a close event with countdownFinished false, and
        // dispatchClose drops that event when ads are off.
        if (!this.isClickable()) {
            this.setClickable(true);
        }
        this.listener = listener;
        this.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (SplashView.this.listener != null) {
                    SplashView.this.dispatchClose(false);
                }
            }
        });
    }

    public boolean isShowing() {
        return showing;
    }

    private void setupViews(Context context) {
        this.setClickable(true);
        AppPrefs prefs = AppPrefs.getInstance();
        this.adEnabled = prefs.isLauncherEnabled();
        LauncherConfig config = null;
        Drawable drawable = null;
        if (this.adEnabled) {
            // If parsing gives null, the default splash is used. If building the drawable throws,
            // config is nulled: no skip button is added, duration stays -1 and no payload is set.
            config = LauncherConfig.parse(prefs.getLauncher());
            if (config != null) {
                String localImg = config.localImg;
                try {
                    drawable = new BitmapDrawable(context.getResources(), localImg);
                    // interval is in seconds, so 5 gives 5000 ms.
                    this.duration = config.interval * 1000;
                    this.payload = config.extra;
                } catch (Exception e) {
                    config = null;
                }
            }
        }

        if (drawable == null) {
            drawable = ResourceHelper.getSplashDrawable(context);
        }
        if (drawable != null) {
            ImageView imageView = new ImageView(context);
            // A tablet with a navigation bar stretches the image with FIT_XY; every other case
            // crops it to fill with CENTER_CROP.
            if (WindowUtils.hasNavigationBar(context)) {
                if (!UZCoreUtil.isTablet(context)) {
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            imageView.setImageDrawable(drawable);
            FrameLayout.LayoutParams params = LayoutUtils.newFrameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            this.addView(imageView);
        }

        // Added after the image, so the overlay covers it.
        if (WebviewManager.requireInstance().isRunningOnline()) {
            this.noticeView = new WarningView(context);
            FrameLayout.LayoutParams params = LayoutUtils.newFrameParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.noticeView.setLayoutParams(params);
            this.addView(this.noticeView);
        }
        // The skip button is added last, so it stays above both the image and the overlay.
        if (config != null) {
            this.addSkipButton(config.interval);
        }
    }

    private void addSkipButton(int seconds) {
        this.skipButton = new CountdownButton(this.getContext(), seconds);
        this.skipButton.setTextColor(Color.WHITE);
        int hPad = UZCoreUtil.dipToPix(14);
        int vPad = UZCoreUtil.dipToPix(3);
        this.skipButton.setPadding(hPad, vPad, hPad, vPad);
        FontRegistry.setTextSize(this.skipButton, 16);
        FrameLayout.LayoutParams params = LayoutUtils.newFrameParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        // Adding the status bar height puts the button 30 dp below the status bar; the right
        // margin matches the 14 dp side padding.
        params.topMargin = UZCoreUtil.dipToPix(30) + WindowInsetsHelper.getStatusBarHeight(this.getContext());
        params.rightMargin = hPad;
        this.skipButton.setLayoutParams(params);
        this.addView(this.skipButton);
        this.skipButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SplashView.this.dispatchClose(true);
            }
        });
        this.skipButton.start();
        // The first tick comes one second after start, and countdownTask then reposts itself each
        // second.
        this.postDelayed(this.countdownTask, 1000);
    }

    /**
     * Ticks the button once a second while it has time left. When it has none, or when closeAd has
     * cleared skipButton, it sends a countdown close instead of reposting.
     */
    private Runnable countdownTask = new Runnable() {
        public void run() {
            if (skipButton != null && skipButton.hasRemaining()) {
                skipButton.tick();
                SplashView.this.postDelayed(countdownTask, 1000);
            } else {
                dispatchClose(true);
            }
        }
    };

    private void dispatchClose(boolean countdown) {
        // With ads off, no close event reaches the listener, so a plain splash is removed only by
        // the controller's timeout or its explicit dismiss calls.
        if (!this.isAdEnabled()) {
            return;
        }
        if (this.listener != null) {
            this.listener.onClosed(countdown);
            // After a countdown close the pending tick is cancelled so it cannot send a second
            // close; tap closes leave the countdown running.
            if (countdown) {
                this.removeCallbacks(countdownTask);
            }
        }
    }

    public void closeAd(AnimationPair pair) {
        // Does nothing while the overlay is shown, unless the build is debuggable.
        if (this.noticeView == null || AppEnv.debuggable) {
            Animation exitAnimation;
            if (pair == null) {
                // With no animation pair, a 300 ms fade from opaque to transparent is used; when
                // it ends, onAnimationEnd detaches this view.
                exitAnimation = new AlphaAnimation(1.0f, 0.0f);
                exitAnimation.setDuration(300);
            } else {
                exitAnimation = pair.exitAnimation;
            }
            this.setShowing(false);
            this.startAnimation(exitAnimation);
            // With skipButton dropped, a still-posted countdownTask sends one countdown close on
            // its next run instead of ticking.
            this.skipButton = null;
            if (AppConfig.isTrialExpired()) {
                // The cast needs the view to have been built with an Activity context, as
                // SplashController does; core.c runs only when b.b returns non-null.
                com.uzmap.pkg.uzcore.b core = com.uzmap.pkg.uzcore.b.b((Activity) this.getContext());
                if (core != null) {
                    String message = "您的Loader已长达一个月未更新\n" +
                            "重新为本应用编译自定义Loader吧";
                    core.c("强制关闭", message, "退出");
                }
            }
        }
    }

    /**
     * Opaque white overlay holding the notice texts and an enter button; it covers the splash
     * image until that button removes it.
     */
    private class WarningView extends RelativeLayout {
        public WarningView(Context context) {
            super(context);
            this.buildContent(context);
        }

        private void buildContent(Context context) {
            this.setBackgroundColor(Color.WHITE);
            TextView betaLabel = new TextView(context);
            // Fixed ids let the BELOW rules of the later labels refer to these views.
            betaLabel.setId(1111);
            betaLabel.setTextColor(Color.BLACK);
            FontRegistry.setTextSize(betaLabel, 36);
            betaLabel.setText("此版本为测试版");
            betaLabel.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams betaParams = LayoutUtils.newRelativeParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this switches the rule
            // on.
            betaParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
            // Placed a quarter of the way down the screen: a screen height of 1920 px gives a 480
            // px top margin.
            betaParams.topMargin = AppEnv.peekInstance().screenHeight / 4;
            betaLabel.setLayoutParams(betaParams);
            this.addView(betaLabel);

            TextView developerLabel = new TextView(context);
            developerLabel.setTextColor(0xff333333);
            FontRegistry.setTextSize(developerLabel, 14);
            developerLabel.setId(1112);
            developerLabel.setText("仅供开发者调试使用，不得用于商业用途");
            developerLabel.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams labelParams = LayoutUtils.newRelativeParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            labelParams.addRule(RelativeLayout.BELOW, betaLabel.getId());
            labelParams.topMargin = UZCoreUtil.dipToPix(10);
            developerLabel.setLayoutParams(labelParams);
            this.addView(developerLabel);

            TextView warningLabel = new TextView(context);
            warningLabel.setTextColor(0xff333333);
            FontRegistry.setTextSize(warningLabel, 14);
            int padding = UZCoreUtil.dipToPix(8);
            warningLabel.setPadding(padding, padding, padding, padding);
            String warningText = "此版本为内部测试版本，请谨慎下载安装。\n\n" +
                    "任何利用本APP从事的违法违规行为，由开发者承担一切法律责任！";
            warningLabel.setText(warningText);
            warningLabel.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams warningParams = LayoutUtils.newRelativeParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            warningParams.addRule(RelativeLayout.BELOW, developerLabel.getId());
            int spacing = UZCoreUtil.dipToPix(40);
            warningParams.topMargin = spacing;
            warningParams.leftMargin = spacing;
            warningParams.rightMargin = spacing;
            warningLabel.setLayoutParams(warningParams);
            GradientDrawable bgDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{ThemeColors.backgroundColor, ThemeColors.backgroundColor});
            // setCornerRadius takes pixels, so this corner is 8 px, not 8 dp.
            bgDrawable.setCornerRadius(8);
            bgDrawable.setStroke(UZCoreUtil.dipToPix(2), 0xff7e7e7e);
            warningLabel.setBackground(bgDrawable);
            // INVISIBLE rather than GONE, so the label still keeps its space in the layout.
            if (AppConfig.isSupported()) {
                warningLabel.setVisibility(View.INVISIBLE);
            }
            this.addView(warningLabel);

            TextView enterButton = new TextView(context);
            enterButton.setTextColor(Color.WHITE);
            FontRegistry.setTextSize(enterButton, 22);
            enterButton.setText("进入应用");
            enterButton.setGravity(Gravity.CENTER);
            int buttonVPad = UZCoreUtil.dipToPix(10);
            int buttonHPad = UZCoreUtil.dipToPix(40);
            enterButton.setPadding(buttonHPad, buttonVPad, buttonHPad, buttonVPad);
            RelativeLayout.LayoutParams buttonParams = LayoutUtils.newRelativeParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Anchored to the bottom and centered horizontally, both rules using -1 as TRUE; it
            // sits 80 dp above the bottom edge.
            buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);
            buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, LayoutParams.MATCH_PARENT);
            buttonParams.bottomMargin = UZCoreUtil.dipToPix(80);
            enterButton.setLayoutParams(buttonParams);
            GradientDrawable buttonBg = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xff5cb4e4, 0xff5cb4e4});
            buttonBg.setCornerRadius(8);
            enterButton.setBackground(buttonBg);
            this.addView(enterButton);
            enterButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // A null pair makes closeAd use its default fade, one second after the overlay
                    // is removed.
                    SplashView.this.removeAfterDelay(null);
                }
            });
        }
    }

    /**
     * countdownFinished is true when the close comes from the skip button or the ended countdown,
     * and false when it comes from a tap on the splash.
     */
    public interface OnCloseListener {
        void onClosed(boolean countdownFinished);
    }
}
