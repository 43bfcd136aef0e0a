/*
 * An ImageView that loads its image from a source string through the host's image loader, shows a
 * placeholder while it waits and a fallback when loading fails, and reports the outcome to an
 * ImageLoadStatus listener. setSource loads at once only when the view is attached; otherwise
 * onAttachedToWindow starts the load. The imageLoaded flag marks that a main image is shown, and
 * placeholder and fallback drawables pass through setDrawableIfNotLoaded, so they cannot replace
 * that image. loadState moves from none to pending and then to loaded or failed, and the listener
 * reads it for subscriptions made after the result.
 */
package com.evdavex.stable.image3;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evdavex.stable.container.BitmapHolder;
import com.evdavex.stable.drawable.BitmapSource;
import com.evdavex.stable.image.ViewTarget;
import com.evdavex.stable.image2.BorderDrawer;
import com.evdavex.stable.image2.DrawableCompatHelper;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.images.ImageAssets;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.textstyle.StyleResolver;

public class NetworkImageView extends ImageView implements BitmapSource, BitmapHolder {

    private String source;
    private String errorImage;
    private String placeholder;
    private boolean imageLoaded;
    private BorderDrawer borderDrawer;
    /**
     * This stays null until a mode is set, and setImageDrawable restores a mode's scale type only
     * when it is non-null.
     */
    private ScaleMode scaleMode = null;
    private boolean thumbnail = true;
    private int cachePolicy = POLICY_DEFAULT;
    /**
     * Holds a Gravity value from an alignment mode; any non-zero value turns on canvas clipping
     * and drawable gravity.
     */
    private int radius = 0;
    private boolean attached = false;
    /**
     * Source of the last request issued; a later load of the same string is skipped.
     */
    private String loadedSource;
    private int loadState = LOAD_STATE_NONE;
    private ModuleContext runtime;
    private ImageLoadStatus listener = null;

    public static int POLICY_CACHE_ELSE_NETWORK = 1;

    public static int POLICY_NO_CACHE = 2;

    public static int POLICY_CACHE_ONLY = 3;
    public static int POLICY_DEFAULT = POLICY_CACHE_ELSE_NETWORK;

    public NetworkImageView(ModuleContext context) {
        super(context.getContext());
        runtime = context;
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        attached = true;
        super.onAttachedToWindow();
        // The flex sizing overrides for widthFix and heightFix are applied on every attach, before
        // the load starts.
        if (ScaleMode.WIDTH_FIX.equals(scaleMode)) {
            FlexContainer.asFlexItem(this).setHeight(-3.0F);
        }
        if (ScaleMode.HEIGHT_FIX.equals(scaleMode)) {
            FlexContainer.asFlexItem(this).setWidth(-3.0F);
            FlexContainer.asFlexItem(this).setFlexShrink(0);
        }
        // A load that was deferred while the view was detached starts here; a source that was
        // already requested is not requested again.
        loadImage();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        super.onDetachedFromWindow();
    }

    private void initView() {
        setAdjustViewBounds(true);
        setScaleType(ImageView.ScaleType.FIT_XY);
        setCropToPadding(true);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is the content area inside the padding, shifted by the scroll offset so that it
        // matches canvas coordinates.
        int left = getScrollX() + getPaddingLeft();
        int top = getScrollY() + getPaddingTop();
        int right = getScrollX() + getRight() - getLeft() - getPaddingRight();
        int bottom = getScrollY() + getBottom() - getTop() - getPaddingBottom();
        RectF rect = new RectF(left, top, right, bottom);
        // Clipping happens before the border and the image are drawn, so both stay inside the
        // clipped area.
        if (hasRadius()) {
            BorderDrawer.clipCanvas(canvas, rect);
        }
        if (borderDrawer != null) {
            borderDrawer.draw(canvas, rect);
        }
        super.onDraw(canvas);
    }

    @Override
    public final Bitmap getBitmap() {
        return DrawableCompatHelper.toBitmap(getDrawable());
    }


    @Override
    public final void setCornerRadii(float topLeft, float right, float topRight, float bottomLeft) {
        // The border drawer is created on first use; until then onDraw draws no border.
        if (borderDrawer == null) {
            borderDrawer = new BorderDrawer();
        }
        borderDrawer.setRadii(topLeft, right, topRight, bottomLeft);
    }

    @Override
    public void requestLayout() {
        // A parent, when present, must be a HitAreaLayout; it is told about the request before the
        // normal layout request runs.
        if (getParent() != null) {
            ((HitAreaLayout) getParent()).onChildRequestLayout(this);
        }
        super.requestLayout();
    }


    public final boolean hasRadius() {
        return this.radius != 0;
    }

    @Override
    public void setImageDrawable(Drawable newDrawable) {
        // Drawables flagged by the helper are always shown with FIT_XY; any other drawable
        // restores the current mode's scale type if something changed it.
        if (DrawableCompatHelper.needsFitXy(newDrawable)) {
            if (getScaleType() != ImageView.ScaleType.FIT_XY) {
                super.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } else if (scaleMode != null && !scaleMode.matchesScaleType(getScaleType())) {
            super.setScaleType(scaleMode.getScaleType());
        }
        super.setImageDrawable(newDrawable);
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public String getSource() {
        return source;
    }

    public void setPlaceholder(String source) {
        this.placeholder = source;
        showPlaceholder();
    }


    void showPlaceholder() {
        if (this.placeholder != null) {
            loadFallback(this.placeholder);
        }
    }

    void showErrorImage() {
        if (this.errorImage != null) {
            loadFallback(this.errorImage);
        } else {
            FlexContainer.asFlexItem(this).setWidth(-3.0F);
            FlexContainer.asFlexItem(this).setFlexShrink(0);
            setDrawableIfNotLoaded(ImageAssets.getTintedPlaceholder());
        }
    }

    @Override
    public void invalidateDrawable(final Drawable drawable) {
        super.invalidateDrawable(drawable);
        // Only the current, visible drawable of a view that has a parent triggers a relayout, and
        // only when the helper says one is needed.
        if (DrawableCompatHelper.isRequiringRelayout(drawable) && drawable == getDrawable() && drawable.isVisible() && getParent() != null) {
            requestLayout();
        }
    }

    private void setImageLoaded(boolean isLoaded) {
        this.imageLoaded = isLoaded;
    }

    private void loadFallback(String source) {
        // Fallbacks load only while no main image is shown. The drawable is cleared first, a
        // result is shown only if the main image has still not arrived, and a failed fallback load
        // is ignored.
        if (!isImageLoaded() && runtime != null && !TextUtils.isEmpty(source)) {
            setDrawableIfNotLoaded(null);
            ImageRequest request = ImageRequest.of(source);
            runtime.getImageLoader().load(request, new ViewTarget<NetworkImageView>(this, null) {
                @Override
                protected void showResource(NetworkImageView view, Drawable drawable) {
                    view.setDrawableIfNotLoaded(drawable);
                }

                @Override
                public void onLoadFailed(Drawable error) {

                }
            });
        }
    }


    public void setDrawableIfNotLoaded(Drawable drawable) {
        if (isImageLoaded()) {
            return;
        }
        setImageDrawable(drawable);

    }

    private void notifyLoadResult(boolean loaded, int width, int height) {
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.notifyLoaded(width, height);
        } else {
            listener.notifyFailed();
        }
    }


    public final void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
        super.setScaleType(scaleMode.getScaleType());
    }

    public final void setRadius(int radius) {
        this.radius = radius;
        applyRadius();
    }

    private void loadImage() {
        // Nothing loads without a runtime or a source, and the source of the last request is not
        // loaded again, even after a reattach.
        if (runtime == null || TextUtils.isEmpty(source)) {
            return;
        }
        if (source.equals(this.loadedSource)) {
            return;
        }
        this.loadedSource = source;
        // Clearing the drawable resets imageLoaded to false, which lets the placeholder below be
        // shown.
        showDrawable(null);
        showPlaceholder();
        String requestSource = this.loadedSource;
        ImageRequest request = ImageRequest.of(requestSource);
        // Width and height are passed as 0 in every request; the cache flag comes from thumbnail,
        // and the cache policy goes in as the priority.
        request.width = 0;
        request.height = 0;
        request.useCache = isThumbnail();
        request.priority = cachePolicy;
        setLoadState(LOAD_STATE_PENDING);
        runtime.getImageLoader().load(request, new ViewTarget<NetworkImageView>(NetworkImageView.this, requestSource) {

            @Override
            protected void showFailed(NetworkImageView view, Drawable errorDrawable) {
                // An error drawable from the loader is preferred; without one the view falls back
                // to showErrorImage.
                setLoadState(LOAD_STATE_FAILED);
                if (errorDrawable != null) {
                    view.setDrawableIfNotLoaded(errorDrawable);
                } else {
                    view.showErrorImage();
                }
                notifyLoadResult(false, 0, 0);
            }

            @Override
            protected void showResource(NetworkImageView view, Drawable drawable) {
                setLoadState(LOAD_STATE_LOADED);
                view.showDrawable(drawable);
                // The intrinsic pixel size is converted by StyleResolver before it is reported.
                int w = StyleResolver.convertInt(drawable.getIntrinsicWidth());
                int h = StyleResolver.convertInt(drawable.getIntrinsicHeight());
                notifyLoadResult(true, w, h);
            }
        });

    }


    /**
     * A non-null drawable marks the main image as shown and reapplies the alignment gravity to the
     * new drawable; null clears the flag.
     */
    public void showDrawable(Drawable drawable) {
        setImageDrawable(drawable);
        if (drawable != null) {
            setImageLoaded(true);
            applyRadius();
        } else {
            setImageLoaded(false);
        }
    }

    public void setSource(String source) {
        this.source = source;
        // The state returns to none for each new source; if the view is detached, the load waits
        // for onAttachedToWindow.
        setLoadState(LOAD_STATE_NONE);
        if (attached) {
            loadImage();
        }
    }

    public boolean isThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(boolean tip) {
        this.thumbnail = tip;
    }

    public void setCachePolicy(String cachePolicy) {
        this.cachePolicy = parseCachePolicy(cachePolicy);
    }

    /**
     * Example: "no_cache" gives 2 and "cache_only" gives 3, while null, "default" or any unknown
     * name gives the default, 1.
     */
    public static int parseCachePolicy(String policy) {
        if (policy != null) {
            switch (policy) {
                case "cache_else_network":
                    return POLICY_CACHE_ELSE_NETWORK;
                case "no_cache":
                    return POLICY_NO_CACHE;
                case "cache_only":
                    return POLICY_CACHE_ONLY;
                case "default":
                    return POLICY_DEFAULT;
            }
        }
        return POLICY_DEFAULT;
    }

    public void setListener(ImageLoadStatus attribute) {
        this.listener = attribute;
    }

    public ImageLoadStatus getListener() {
        return this.listener;
    }

    // 加载状态
    static final int LOAD_STATE_NONE = 0;
    /**
     * The state is set to pending when a request starts and to loaded or failed in its callbacks;
     * ImageLoadStatus compares against the last two.
     */
    static final int LOAD_STATE_PENDING = 1;
    static final int LOAD_STATE_LOADED = 2;
    static final int LOAD_STATE_FAILED = 3;

    int getLoadState() {
        return this.loadState;
    }

    private void setLoadState(int state) {
        this.loadState = state;
    }

    @Override
    public String toString() {
        return "[image]";
    }

    /**
     * The radius doubles as the drawable gravity; when it is 0 the drawable is left as it is.
     */
    private void applyRadius() {
        if (hasRadius()) {
            DrawableCompatHelper.setGravity(getDrawable(), radius);
        }
    }
}
