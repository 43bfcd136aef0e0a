/*
 * Multi-line text input. init turns off single-line mode, aligns text to the top left, sets the
 * IME action to none and stops horizontal scrolling. requestLayout also notifies the parent
 * HitAreaLayout, so size changes reach the container.
 */
package com.evdavex.stable.textarea;

import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import com.evdavex.stable.input.InputView;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;

public class TextArea extends InputView {

    private boolean autoHeight;
    public TextArea(ModuleContext mContext) {
        super(mContext);
    }

    @Override
    protected void init(ModuleContext mContext) {
        // The superclass runs first, so these settings are applied after its own.
        super.init(mContext);
        setSingleLine(false);
        setGravity(Gravity.TOP|Gravity.LEFT);//不支持水平垂直
        setImeAction(EditorInfo.IME_NULL);
        // The MULTI_LINE flag together with the text class lets the keyboard's Enter key insert a
        // line break.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        //默认横向不滚动
        setHorizontallyScrolling(false);
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(!autoHeight) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void requestLayout() {
        // When there is a parent it must be a HitAreaLayout for this cast; it is told before the
        // normal layout request runs.
        if(getParent() != null) {
            ((HitAreaLayout) getParent()).onChildRequestLayout(this);
        }
        super.requestLayout();
    }

    @Override
    public String toString() {
        return "[textarea]";
    }
}
