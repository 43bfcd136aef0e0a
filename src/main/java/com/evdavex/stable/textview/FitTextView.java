/*
 * A TextView that, when not single-line and its flex layout params report a set height, sets its
 * line count to the number of whole lines that fit its laid-out height. It also notifies a
 * HitAreaLayout parent whenever it requests layout or its text changes. The lines field keeps the
 * last count applied, so a refit calls setLines only when the count changes.
 */
package com.evdavex.stable.textview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evdavex.stable.container.EventDispatcher;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.prefs.CompatFlags;
import com.evdavex.stable.textstyle.TextStyler;
import com.evdavex.stable.touch.HitAreaLayout;

public class FitTextView extends TextView implements EventDispatcher {

    /**
     * The last count passed to setLines, or 1 after setSingleLine(true); adjustLinesToHeight
     * compares against it to skip setting the same count again.
     */
    private int lines = 0;
    /**
     * Kept here because isSingleLine is overridden to return this field rather than TextView's own
     * state.
     */
    private boolean singleLine;

    public FitTextView(Context context) {
        super(context);
        setGravity(Gravity.LEFT | Gravity.TOP);
        TextStyler.applyDefaultText(this);
    }

    @Override
    public boolean isSingleLine() {
        return singleLine;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isSingleLine()) {
            return;
        }
        // Posted so the fit runs on a later main-thread turn, when getHeight may hold the laid-out
        // size; while it is 0 adjustLinesToHeight just returns.
        post(new Runnable() {
            @Override
            public void run() {
                adjustLinesToHeight();
            }
        });
    }

    @Override
    public void requestLayout() {
        // The parent is told before the normal layout request goes up the tree.
        if (getParent() != null) {
            ((HitAreaLayout) getParent()).onChildRequestLayout(this);
        }
        super.requestLayout();
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        this.lines = lines;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        this.singleLine = singleLine;
        // Leaving single-line mode refits at once; entering it records 1 so a later refit compares
        // against the real count.
        if (!singleLine) {
            adjustLinesToHeight();
        } else {
            this.lines = 1;
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (getParent() != null) {
            ((HitAreaLayout) getParent()).onChildRequestLayout(this);
        }
        // When CompatFlags.isForced() is true, the parent is still notified but the extra layout
        // request is skipped.
        if (CompatFlags.isForced()) {
            return;
        }
        super.requestLayout();
    }

    // Fits the number of lines to the laid-out height of the view.
    private void adjustLinesToHeight() {
        FlexContainer.FlexLayoutParams params = (FlexContainer.FlexLayoutParams) getLayoutParams();
        if (params == null || !canAdjustLines(params)) {
            return;
        }
        int height = getHeight();
        int lineHeight = getLineHeight();
        if (height == 0 || lineHeight == 0) {
            return;
        }
        // Integer division floors the count, so a height of 100 with a line height of 32 gives 3
        // lines.
        int lines = height / lineHeight;
        if (this.lines != lines) {
            setLines(lines);
        }
    }

    /**
     * Only views whose flex params report an explicit height are fitted.
     */
    private boolean canAdjustLines(FlexContainer.FlexLayoutParams lp) {
        return lp.isHeightSet();
    }

    @Override
    public String toString() {
        return "[text]";
    }
}
