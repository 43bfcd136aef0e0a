package com.evdavex.stable.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evdavex.stable.looping.LoopPager;
import com.evdavex.stable.looping.LoopPagerAdapter;

/**
 * A row of dots under a pager, one per page, the current one in the active colour.
 */
public class Indicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LoopPager pager;
    private int activeColor = 0xff000000;
    private int inactiveColor = 0x4d000000;
    private float dotSize = 10f;

    public Indicator(Context context) {
        super(context);
    }

    public void setActiveColor(int color) {
        this.activeColor = color;
        invalidate();
    }

    public void setInactiveColor(int color) {
        this.inactiveColor = color;
        invalidate();
    }

    public void setDotSize(float size) {
        this.dotSize = size;
        requestLayout();
        invalidate();
    }

    /**
     * Follows the pages of the pager: the count of real pages and the one selected.
     */
    public void attachToPager(LoopPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    private int getPageCount() {
        if (pager == null) {
            return 0;
        }
        PagerAdapter adapter = pager.getAdapter();
        if (adapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) adapter).getRealCount();
        }
        return adapter != null ? adapter.getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(dotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        // No dots for a single page or none.
        if (count <= 1) {
            return;
        }
        int current = pager.getCurrentItem();
        float radius = dotSize / 2f;
        // Dots are one dot size apart, the row centred.
        float rowWidth = count * dotSize + (count - 1) * dotSize;
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? activeColor : inactiveColor);
            canvas.drawCircle(x, y, radius, paint);
            x += dotSize * 2;
        }
    }
}
