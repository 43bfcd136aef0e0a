/*
 * Renders rich text markup through an InlineImageHelper and tells its HitAreaLayout parent
 * whenever its layout may change. setRichText renders at once after the first layout, and posts
 * the render when the view is attached but not yet laid out. Otherwise it parks the text until
 * onAttachedToWindow posts it.
 */
package com.evdavex.stable.richtext;

import android.widget.TextView;

import com.evdavex.stable.html.InlineImageHelper;
import com.evdavex.stable.html.LinkConfig;
import com.evdavex.stable.html.SpanTextView;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;

public class RichTextView extends SpanTextView {

    private InlineImageHelper renderer;
    private String pendingText;

    public RichTextView(ModuleContext modCtx) {
        super(modCtx.getContext());
        renderer = new InlineImageHelper(modCtx, this);
    }

    // Notify the parent container before laying out again
    @Override
    public void requestLayout() {
        // The parent is cast without a check, so this view must only sit inside a HitAreaLayout.
        if (getParent() != null) {
            ((HitAreaLayout) getParent()).onChildRequestLayout(this);
        }
        super.requestLayout();
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (getParent() != null) {
            ((HitAreaLayout) getParent()).onChildRequestLayout(this);
        }
        // Calling the base requestLayout directly skips this class's override, which would notify
        // the parent a second time.
        super.requestLayout();
    }

    public final void setListener(LinkConfig listener) {
        // RichTextComponent passes null here when the interact attribute is switched off.
        renderer.setCallback(listener);
    }

    /**
     * Before the first layout only the latest text is kept. Earlier pending text is overwritten.
     * An attached view that has no layout yet posts the render, as attaching does.
     */
    public final void setRichText(final String decoded) {
        if (isLaidOut()) {
            render(decoded);
        } else if (isAttachedToWindow()) {
            post(new Runnable() {
                @Override
                public void run() {
                    render(decoded);
                }
            });
        } else {
            pendingText = decoded;
        }
    }

    private final void render(String html) {
        renderer.load(html);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingText != null) {
            final String text = pendingText;
            post(new Runnable() {
                @Override
                public void run() {
                    render(text);
                }
            });
            // Clearing it stops a later reattach from rendering the same text again; the posted
            // task keeps its own copy.
            pendingText = null;
        }
    }


    @Override
    public String toString() {
        return "[rich-text]";
    }

}
