/*
 * Renders HTML text into a TextView and supplies its inline images from the engine's image loader.
 * load builds an HtmlRenderer for the given string and wires in two handlers before rendering. The
 * image handler sizes images to the view's usable width, and the link handler forwards to the
 * current callback. setCallback can be called before or after load, because the forwarder reads
 * the field when a link is clicked.
 */
package com.evdavex.stable.html;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.evdavex.stable.widget4.ScreenMetrics;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewUtils;

public class InlineImageHelper {
    private String url;
    private HtmlRenderer loader;
    private TextView view;
    private LinkConfig callback;
    private final ModuleContext engine;

    public InlineImageHelper(ModuleContext engine, TextView view) {
        this.engine = engine;
        this.view = view;
    }

    public final void load(String url) {
        this.url = url;
        this.loader = new HtmlRenderer(this.url);
        this.loader.setTagHandler(new LoadListener());
        this.loader.setLinkHandler(new ForwardCallback());
        this.loader.render(this.view, this.engine);
    }

    public final void setCallback(LinkConfig callback) {
        this.callback = callback;
    }

    private int availableWidth() {
        int measured = this.view.getWidth();
        int paddingLeft = this.view.getPaddingLeft();
        int paddingRight = this.view.getPaddingRight();
        // Before the first layout the width is 0, so it falls back to the screen width. For
        // example, an unmeasured view with 16 px padding on each side on a 1080 px screen gives
        // 1048.
        return (measured == 0 ? ScreenMetrics.screenWidth : measured) - paddingLeft - paddingRight;
    }

    private class ForwardCallback implements LinkConfig {
        @Override
        public void onLinkClicked(String url) {
            if (InlineImageHelper.this.callback != null) {
                callback.onLinkClicked(url);
            }

        }
    }

    private class LoadListener implements com.evdavex.stable.html.ImageLoader {
        @Override
        public void load(String url, final com.evdavex.stable.html.ImageLoader.ImageCallback callback) {
            // Empty strings and binding expressions are reported as failed at once, without
            // loading.
            if (!StringUtils.isEmpty(url) && !ViewUtils.isBindExpression(url)) {
                ImageRequest request = ImageRequest.of(url);
                request.useCache = false;
                // Load failure and success map directly onto the renderer's onFailed and onLoaded.
                engine.getImageLoader().load(request, new com.evdavex.stable.image.ImageLoader.ImageCallback() {
                    @Override
                    public void onLoadFailed(Drawable error) {
                        callback.onFailed();
                    }

                    @Override
                    public void onResourceReady(Drawable resource) {
                        callback.onLoaded(resource);
                    }
                });
            } else {
                callback.onFailed();
            }

        }

        @Override
        public int getMaxWidth() {
            return InlineImageHelper.this.availableWidth();
        }
    }
}
