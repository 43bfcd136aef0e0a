/*
 * A single-line, centred button that keeps its text case. It gets a rounded background on each
 * attach to a window and reports every layout request to its parent before the normal request.
 */
package com.evdavex.stable.button;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

import com.evdavex.stable.bridge.ComponentValue;
import com.evdavex.stable.container.Component;
import com.evdavex.stable.container.EventDispatcher;
import com.evdavex.stable.drawable.DrawableHelper;
import com.evdavex.stable.textstyle.TextStyler;
import com.evdavex.stable.touch.HitAreaLayout;

public class StyledButton extends Button implements Component, EventDispatcher {

    public StyledButton(Context context) {
        super(context, null, 0);
        init(context);
    }

    private void init(Context context) {
        TextStyler.applyDefaultText(this);
        setMaxLines(1);
        setGravity(Gravity.CENTER);
        // keep the button text in the case it was written in
        setAllCaps(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Done on attach rather than in the constructor, so it runs again whenever the view is
        // re-attached.
        DrawableHelper.applyRoundedBackground(this);
    }

    @Override
    public void reset() {
    }

    @Override
    public void requestLayout() {
        // Any non-null parent must be a HitAreaLayout. The parent is told first, then the normal
        // layout request follows.
        if (this.getParent() != null) {
            ((HitAreaLayout) this.getParent()).onChildRequestLayout(this);
        }
        super.requestLayout();
    }

    @Override
    public String toString() {
        return "[button]";
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public ComponentValue values() {
        return null;
    }

}
