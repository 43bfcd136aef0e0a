/*
 * Serves as a RelativeLayout base container that can lay one lazily created loading overlay over
 * its children, tracks whether a view animation is running, and hands animation completion to
 * onDeferredEnd through a posted runnable. Its layout params add a pinned flag that
 * generateLayoutParams keeps when converting params. The name given to setName falls back to the
 * hex hash code and stays fixed once it is "root". No view state is saved or restored.
 */
package com.evdavex.stable.navigation;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evdavex.stable.animation2.LoadingView;
import com.evdavex.stable.animation2.ToastHelper;
import com.evdavex.stable.device.SoftInputHelper;
import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.util.StringUtils;

public class OverlayLayout extends RelativeLayout {

    public static class OverlayLayoutParams extends RelativeLayout.LayoutParams {
        /**
         * Defaults to false, and only the copy constructor from another OverlayLayoutParams
         * carries it over; the other constructors leave it false.
         */
        private boolean pinned = false;

        public OverlayLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public OverlayLayoutParams(int w, int h) {
            super(new ViewGroup.LayoutParams(w, h));
        }

        public OverlayLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public OverlayLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public OverlayLayoutParams(OverlayLayoutParams source) {
            super(source);
            pinned = source.pinned;
        }
        
        public boolean isPinned() {
            return pinned;
        }
        
        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }
    }

    private boolean animating;
    /**
     * Created on the first showLoading call and reused afterwards, so hideLoading before then does
     * nothing.
     */
    private LoadingView loadingView;
    private String name;
    private String tag;

    public OverlayLayout(Context c) {
        super(c);
    }

    public final void hideLoading() {
        if (loadingView != null)
            loadingView.hide();
    }

    protected final boolean isAnimating() {
        return animating;
    }

    public final String getName() {
        return name;
    }

    /**
     * The texts and touch setting are applied on every call, but the animation style is chosen
     * only while the view is not yet attached.
     */
    public final void showLoading(int type, String title, String message, boolean cancel) {
        if (loadingView == null) {
            loadingView = new LoadingView(getContext());
            loadingView.showProgress();
            OverlayLayoutParams lp = LayoutUtils.newMatchParams();
            loadingView.setLayoutParams(lp);
        }
        loadingView.setTouchEnabled(cancel);
        loadingView.setTexts(title, message);
        
        if (loadingView.getParent() != null) {
            // Already added: shown again, so a hide still running does not take it away
            loadingView.show();
            return;
        }
        
        if (type <= 0) {
            // A type of 0 or below selects style 2, so showLoading(0, ...) and showLoading(2, ...)
            // look the same.
            type = 2;
        }
        
        loadingView.setAnimationStyle(type);
        addView(loadingView);
        loadingView.show();
    }

    protected void hideKeyboard(View view) {
        SoftInputHelper.getInstance(getContext()).hideKeyboard(view);
    }

    protected void showKeyboard(View view) {
        SoftInputHelper.getInstance(getContext()).showKeyboard(view);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Accepts any RelativeLayout params, so plain RelativeLayout.LayoutParams pass unchanged;
        // other types are converted by ViewGroup through generateLayoutParams below.
        return p instanceof RelativeLayout.LayoutParams;
    }

    public final void setName(String name) {
        // An empty name becomes the hex form of hashCode, e.g. a hash code of 255 gives "ff".
        if (StringUtils.isEmpty(name)) {
            name = Integer.toHexString(hashCode());
        }
        // Once the current name is "root", later calls never replace it.
        if ("root".equals(this.name)) {
            // do nothing
        } else {
            this.name = name;
        }
    }

    protected final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    protected final void onAnimationEnd() {
        // The flag is cleared before the deferred task runs, so onDeferredEnd already sees
        // isAnimating() as false.
        setAnimating(false);
        super.onAnimationEnd();
        // Defer end animation handling
        if (!post(pendingEndTask)) {
            onDeferredEnd();
        }
    }

    @Override
    protected final void onAnimationStart() {
        setAnimating(true);
        super.onAnimationStart();
    }

    @Override
    protected final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this) {
            // Hiding this layout hides the soft keyboard; visibility changes from child views are
            // ignored.
            if (visibility != View.VISIBLE) {
                hideKeyboard(changedView);
            }
        }
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public OverlayLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new OverlayLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // OverlayLayoutParams is checked before MarginLayoutParams because it is also a
        // MarginLayoutParams; the reverse order would drop the pinned flag.
        if (p instanceof OverlayLayoutParams) {
            return new OverlayLayoutParams((OverlayLayoutParams) p);
        } else if (p instanceof MarginLayoutParams) {
            return new OverlayLayoutParams((MarginLayoutParams) p);
        }
        return new OverlayLayoutParams(p);
    }

    public final void attachFeature(ToastHelper.ToastOptions options) {
        ToastHelper.getOrCreate(this, options).show();
    }

    // Meant to be overridden by subclasses; the base version throws
    protected void onDeferredEnd() {
        throw null;
    }

    /**
     * One runnable instance is reused for every post and calls the overridable onDeferredEnd once
     * the current message has finished.
     */
    private Runnable pendingEndTask = new Runnable() {
        @Override
        public void run() {
            onDeferredEnd();
        }
    };

    // Prevent these from being overridden in subclasses
    @Override
    public final Parcelable onSaveInstanceState() {
        // super must still be called or the framework throws, but null is returned so nothing from
        // this layout is kept across recreation.
        super.onSaveInstanceState();
        return null;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        // Do nothing
    }
}
