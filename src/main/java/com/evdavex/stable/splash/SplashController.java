/*
 * Puts a splash view over an activity's content and decides when it goes away: on a timeout, when
 * its countdown ends, or when a tap's payload passes the ResultChecker. The single splash field is
 * the shared state. showSplash sets it, removeSplash clears it, and every close path ends in
 * dismissSplash.
 */
package com.evdavex.stable.splash;

import android.app.Activity;
import android.widget.FrameLayout;

import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.frame.AnimationPair;
import com.evdavex.stable.prefs.MainThread;

public class SplashController {
    private Activity activity;
    /**
     * Null when no splash is held; showSplash does nothing while it is set.
     */
    private SplashView splash;
    private ResultChecker resultChecker;

    public SplashController(Activity activity) {
        this.activity = activity;
    }

    public void setResultChecker(ResultChecker checker) {
        this.resultChecker = checker;
    }

    public void cancelTimeout() {
        MainThread.removeFromMain(this.timeoutTask);
    }

    public void showSplash(boolean withAnimation) {
        if (this.splash != null) {
            return;
        }

        this.splash = new SplashView(this.activity);
        this.activity.addContentView(this.splash, LayoutUtils.newViewGroupParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The view's duration is -1 unless an ad config was loaded, and any non-positive value
        // falls back to 3000 ms. So an ad interval of 5 s gives 5000 ms, and no ad gives 3000 ms.
        long duration = this.splash.getDuration();
        if (duration <= 0) {
            duration = 3000;
        }

        if (withAnimation) {
            this.splash.setShowing(true);
        }

        // The timeout is posted so the splash still goes away if no close event ever arrives; both
        // close paths below cancel it.
        MainThread.postToMainDelayed(this.timeoutTask, duration);
        this.splash.setListener(new SplashView.OnCloseListener() {
            public void onClosed(boolean countdownFinished) {
                if (SplashController.this.splash != null
                        && !SplashController.this.splash.isDismissed()) {
                    if (countdownFinished) {
                        dismissSplash(false, null);
                        MainThread.removeFromMain(SplashController.this.timeoutTask);
                    } else {
                        Object payload = splash.getPayload();
                        boolean shouldDismiss = false;
                        // Without a checker, a tap never dismisses the splash.
                        if (resultChecker != null) {
                            shouldDismiss = resultChecker.check(payload);
                        }

                        // Marking the view dismissed makes the check above ignore every later
                        // close event.
                        splash.setDismissed(shouldDismiss);
                        if (shouldDismiss) {
                            dismissSplash(false, null);
                            MainThread.removeFromMain(SplashController.this.timeoutTask);
                        }
                    }
                }
            }
        });
    }

    private Runnable timeoutTask = new Runnable() {
        public void run() {
            dismissSplash(false, null);
        }
    };

    public void dismissSplash(boolean skipAnimation, AnimationPair animation) {
        if (this.splash == null) {
            return;
        }
        // Without skipAnimation, a view not yet marked showing is only marked. For example, after
        // showSplash(false) the first call leaves the view on screen and a second call removes it.
        if (!skipAnimation) {
            if (this.splash.isShowing()) {
                removeSplash(animation);
            } else {
                this.splash.setShowing(true);
            }
        } else if (!this.splash.isAdEnabled()) {
            removeSplash(animation);
        }
    }

    private void removeSplash(AnimationPair animation) {
        if (this.splash == null) {
            return;
        }
        this.splash.closeAd(animation);
        // Cleared even when closeAd leaves the view in place, so later calls here return early.
        this.splash = null;
    }

    /**
     * check returns true when the tapped payload should close the splash.
     */
    public abstract static class ResultChecker {
        public abstract boolean check(Object data);
    }
}
