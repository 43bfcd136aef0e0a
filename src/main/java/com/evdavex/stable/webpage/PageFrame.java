/*
 * Base frame around one page view that holds the page's header, progress bar, loading state and
 * pull-to-refresh hooks. The optional progress bar is created by applyHeader and then driven by
 * setProgress, which maps 0 to 100 onto the bar's 0 to 10000 range and hides the bar at
 * completion. playEnterAnimation marks the frame as animating and stores an end action.
 * onAnimationEnd runs that action once: it clears the flag, moves translated frames through their
 * margins and reports success. Calls to the refresh listener and the module callback are forwarded
 * only when those have been set.
 */
package com.evdavex.stable.webpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.evdavex.stable.animation2.AnimationEndListener;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.frame.FocusableView;
import com.evdavex.stable.frame.LayoutSpec;
import com.evdavex.stable.frame.PromptConfig;
import com.evdavex.stable.frame.ViewState;
import com.evdavex.stable.module.NodeEvent;
import com.evdavex.stable.module.ShowOptions;
import com.evdavex.stable.util.JsonWrapper2;
import com.evdavex.stable.widget2.AnimatedProgressView;
import com.uzmap.pkg.openapi.PullRefreshListener;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.PageView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public abstract class PageFrame extends FrameLayout implements PageContract {

    private LayoutSpec pageHolder;
    private PromptConfig headerConfig;
    private ViewState loader;
    private AnimatedProgressView progressBar;
    private PullRefreshListener refreshListener;
    private UZModuleContext callback;
    /**
     * Run once by runPendingAction at the end of the next animation, then cleared.
     */
    private AnimationEndListener pendingAction;
    /**
     * Set while an enter animation plays; playEnterAnimation ignores calls made meanwhile.
     */
    private boolean animating;
    /**
     * Auto-hide pages are the ones the container hides on request and lists as open.
     */
    private boolean autoHide;
    private boolean pullable;
    /**
     * Tracks whether the bar is visible, so setProgress changes visibility only on a switch.
     */
    private boolean progressShown;
    private boolean canPull;
    @SuppressWarnings("unused")
    private boolean dragging;
    @SuppressWarnings("unused")
    private boolean locked;

    private Runnable animationEndTask = new Runnable() {
        @Override
        public void run() {
            runPendingAction();
        }
    };

    private final void runPendingAction() {
        final AnimationEndListener callback = pendingAction;

        if (callback != null) {
            callback.onEnd();
            // Cleared after the call, so an end action runs at most once.
            setPendingAction(null);
        }
    }

    public PageFrame(Context context) {
        super(context);
    }

    public void setCanPull(boolean enabled) {
        this.canPull = enabled;
    }

    public void setAutoHide(boolean enabled) {
        this.autoHide = enabled;
    }

    public void setLocked(boolean enabled) {
        this.locked = enabled;
    }

    public void setDragging(boolean enabled) {
        this.dragging = enabled;
    }

    public final LayoutSpec getPageHolder() {
        return pageHolder;
    }

    public final PromptConfig getHeaderConfig() {
        return headerConfig;
    }

    public final boolean isAnimating() {
        return animating;
    }

    public final boolean isAutoHide() {
        return autoHide;
    }

    public final boolean isPullable() {
        return pullable;
    }

    protected final boolean getCanPull() {
        return this.canPull;
    }

    public final boolean isLoading() {
        // Loading means a loader is set and is not in its unset state.
        return loader != null && !loader.isUnset();
    }

    @Override
    protected final void onAnimationEnd() {
        super.onAnimationEnd();

        // The end action runs on a later pass of the message loop; if posting fails, it runs right
        // away.
        if (!post(animationEndTask)) {
            runPendingAction();
        }
    }

    protected void notifySuccess() {
        UZModuleContext cb = callback;

        if (cb != null) {
            cb.success("", true, false);
        }
    }

    public final void completeProgress() {
        setProgress(100);
    }

    protected void forceRefresh() {
        PullRefreshListener listener = refreshListener;

        if (listener != null) {
            listener.onForceRefresh();
        }
    }

    protected void startRefreshing() {
        // The module callback hears of success before the refresh listener is told refreshing
        // started.
        notifySuccess();

        PullRefreshListener listener = refreshListener;

        if (listener != null) {
            listener.onRefreshing();
        }
    }

    protected void notifyRelease() {
        PullRefreshListener listener = refreshListener;

        if (listener != null) {
            listener.onRelease();
        }
    }

    public final void focusContent() {
        FocusableView webView = getWebView();
        // Focus is requested only when the view exists and is not focused yet.
        if (webView != null && !webView.isFocused()) {
            webView.requestFocus();
        }
    }

    public abstract void dispatchEvent(String event, String data);

    public abstract void loadUrl(String url, JsonWrapper2 options);

    /**
     * Loads the page's URL into its view (a page of a frame group loads when it is shown).
     */
    public abstract void loadContent(PageView webView, String url);

    /** Takes the page view the container holds. */
    public abstract void attachView(PageView webView, String tag);

    public abstract void layoutView(View child, boolean animate, boolean keepOrder);

    public abstract void onPageShow();

    public abstract void onPageHide();

    public abstract void onPageDestroy();

    public abstract boolean canRefresh();

    public abstract PageView getWebView();

    public abstract void setHeaderVisible(boolean visible);

    public abstract String getPageName();

    public abstract String getTitle();

    public final void onReady() {
    }

    /** Turns pull-to-refresh on with the options the page was opened with, if any. */
    public void setRefreshOptions(UZModuleContext options) {
        if (options != null) {
            applyModuleContext(options, true);
        }
    }

    @Override
    public void onChildRequest() {
        // a view inside the page takes the touches: the container stops intercepting them
        requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onChildCancel() {
        // Lets the container intercept touches again once a child gives them up.
        requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onNodeEvent(NodeEvent event, boolean isShow) {
        applyModuleContext(event, false);
    }

    public final ViewState getLoader() {
        return loader;
    }

    public final void setPullable(boolean enabled) {
        pullable = enabled;
    }

    protected void setCallback(UZModuleContext cb) {
        callback = cb;
    }

    public void setRefreshListener(PullRefreshListener listener) {
        refreshListener = listener;
    }

    public final void setPageHolder(LayoutSpec spec) {
        pageHolder = spec;
    }

    public final void setProgress(int value) {
        AnimatedProgressView progress = this.progressBar;
        if (progress != null) {
            // 100 or more fills the bar to 10000 and hides it; a lower value is scaled to the
            // bar's range (45 becomes 4500), and the bar is shown on the first such value.
            if (value >= 100) {
                progress.setProgress(10000);
                progress.setVisibility(View.GONE);
                progressShown = false;
            } else {
                if (!progressShown) {
                    progress.setVisibility(View.VISIBLE);
                    progressShown = true;
                }
                progress.setProgress(value * 10000 / 100);
            }
        }
    }

    protected void notifyStateChange(int state) {
        PullRefreshListener listener = refreshListener;

        if (listener != null) {
            listener.onStateChange(state);
        }
    }

    public final void applyHeader(PromptConfig header) {
        if (header == null) {
            return;
        }

        headerConfig = header;

        // An alert header shows the page's own header; any other kind uses a thin progress bar in
        // the header's color and height.
        if (header.isAlert()) {
            setHeaderVisible(true);
        } else {
            // The bar is created only once, so later headers keep the first bar's color and
            // height.
            if (progressBar == null) {
                progressBar = new AnimatedProgressView(getContext(),
                        header.color);

                FrameLayout.LayoutParams params = LayoutUtils.newFrameParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        UZCoreUtil.dipToPix(header.height));

                progressBar.setLayoutParams(params);
                addView(progressBar);
                // The bar starts full and hidden until the first progress value below 100.
                setProgress(100);
            }
        }
    }

    public final void playEnterAnimation(final ShowOptions options) {
        // A second call during an animation is dropped, along with its options' success callback.
        if (isAnimating()) {
            return;
        }

        setAnimating(true);

        final Animation enterAnim = options.getAnimation();

        final AnimationEndListener animationEndListener = new AnimationEndListener() {

            @Override
            public void onEnd() {
                setAnimating(false);

                // With fill-after translation, the end position is made lasting through the
                // margins; clearAnimation then removes the animation's own offset, leaving only
                // the margin shift.
                if (options.isTranslate() && options.isFillAfter()) {
                    adjustMargins(options.translateX, options.translateY);
                }

                clearAnimation();

                options.success(new JSONObject(), true);
            }
        };

        // The action is stored before the animation starts, so onAnimationEnd finds it.
        setPendingAction(animationEndListener);
        startAnimation(enterAnim);
    }

    // Shifts the view by the given offsets through its margins, relative to the parent's bounds.
    private void adjustMargins(int offsetX, int offsetY) {
        // The parent must be a View and the layout params must be margin params; both are cast
        // without checks.
        View parent = ((View) getParent());
        int parentRight = parent.getRight();
        int parentBottom = parent.getBottom();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();

        int leftMargin = params.leftMargin + offsetX;
        int topMargin = params.topMargin + offsetY;

        int w = params.width;
        // A negative width or height (match or wrap content) is taken as the parent's right or
        // bottom edge.
        w = (w < 0) ? parentRight : w;
        int h = params.height;
        h = (h < 0) ? parentBottom : h;

        int rightMargin = leftMargin + w;
        // Example: parentRight 1080, match-parent width and offsetX 200 give leftMargin 200 and a
        // right edge of 1280, so rightMargin becomes -200 and the width stays 1080; a fixed width
        // ending inside the parent gets rightMargin 0.
        if (rightMargin > parentRight || w == parentRight) {
            params.rightMargin = parentRight - rightMargin;
        } else {
            params.rightMargin = 0;
        }

        int bottomMargin = topMargin + h;
        if (bottomMargin > parentBottom || h == parentBottom) {
            params.bottomMargin = parentBottom - bottomMargin;
        } else if (bottomMargin == 0) {
            params.bottomMargin = 0;
            topMargin++;
        } else {
            params.bottomMargin = 0;
        }

        params.topMargin = topMargin;
        params.leftMargin = leftMargin;
        this.setLayoutParams(params);
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public final void setLoader(ViewState loader) {
        this.loader = loader;
    }

    public final void setPendingAction(AnimationEndListener listener) {
        this.pendingAction = listener;
    }

}
