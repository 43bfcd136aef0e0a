package com.evdavex.stable.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚轮选择列. The rows are drawn around the selected one and scrollOffset moves them (a positive
 * offset shows later rows). Scroll and fling tasks run on a timer and post 1000 (redraw), 2000
 * (fling over: snap to the nearest row) and 3000 (snap over: select that row) to the handler.
 */
public class PickerColumn extends View {

    private static final Timer TIMER = new Timer("picker-column", true);

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    invalidate();
                    break;
                case 2000:
                    snapToRow();
                    break;
                case 3000:
                    selectScrolledRow();
                    break;
            }
        }
    };

    int scrollOffset;
    boolean circular;
    /**
     * Row height as a multiple of the text height.
     */
    float scale = 2.0f;
    float itemHeight;
    int selectedIndex;
    List<String> items = new ArrayList<>();

    private int visibleCount = 5;
    private int itemColor = Color.BLACK;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private ColumnChangeCallback changeCallback;
    private TimerTask task;
    private float lastY;
    private boolean flinging;

    public PickerColumn(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xFFDDDDDD);
        setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                getResources().getDisplayMetrics()));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                flinging = true;
                startTask(new FlingTask(PickerColumn.this, velocityY));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a row scrolls that row into the middle.
                float row = rowHeight();
                int rows = Math.round((e.getY() - getHeight() / 2f + scrollOffset) / row);
                startTask(new ScrollTask(PickerColumn.this, (int) (rows * row) - scrollOffset));
                flinging = true;
                return true;
            }
        });
    }

    public void setChangeCallback(ColumnChangeCallback callback) {
        this.changeCallback = callback;
    }

    public void setItems(List<String> items) {
        cancelScroll();
        this.items = items != null ? items : new ArrayList<String>();
        if (selectedIndex >= this.items.size()) {
            selectedIndex = 0;
        }
        scrollOffset = 0;
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getIndex() {
        return selectedIndex;
    }

    /**
     * Indexes outside the items are ignored.
     */
    public void setSelectedIndex(int index) {
        cancelScroll();
        if (index >= 0 && index < items.size()) {
            selectedIndex = index;
        }
        scrollOffset = 0;
        invalidate();
    }

    public String getSelectedText() {
        return items.isEmpty() ? "" : items.get(selectedIndex);
    }

    public void setSelectedText(String text) {
        int index = items.indexOf(text);
        if (index >= 0) {
            setSelectedIndex(index);
        }
    }

    public String getItemText(int index) {
        return items.get(index);
    }

    public void setItemColor(int color) {
        this.itemColor = color;
        invalidate();
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        itemHeight = fm.descent - fm.ascent;
        requestLayout();
        invalidate();
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
        requestLayout();
    }

    public void cancelScroll() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    void finishScroll() {
        cancelScroll();
    }

    void stopFling() {
        cancelScroll();
    }

    private void startTask(TimerTask newTask) {
        cancelScroll();
        task = newTask;
        TIMER.scheduleAtFixedRate(newTask, 0, 10);
    }

    private float rowHeight() {
        return scale * itemHeight;
    }

    /**
     * Moves the rest of the way to the nearest whole row, e.g. 30 px past a 40 px row goes on 10.
     */
    private void snapToRow() {
        float row = rowHeight();
        int rest = (int) (scrollOffset % row);
        int distance;
        if (Math.abs(rest) > row / 2) {
            distance = rest > 0 ? (int) (row - rest) : (int) (-row - rest);
        } else {
            distance = -rest;
        }
        startTask(new ScrollTask(this, distance));
    }

    private void selectScrolledRow() {
        int size = items.size();
        if (size == 0) {
            scrollOffset = 0;
            return;
        }
        int index = selectedIndex + Math.round(scrollOffset / rowHeight());
        if (circular) {
            index = ((index % size) + size) % size;
        } else {
            index = Math.max(0, Math.min(size - 1, index));
        }
        scrollOffset = 0;
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        invalidate();
        if (changed && changeCallback != null) {
            changeCallback.onColumnChanged(this, getSelectedText(), selectedIndex);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            flinging = false;
            cancelScroll();
            lastY = event.getY();
        }
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                scrollOffset += (int) (lastY - event.getY());
                lastY = event.getY();
                if (!circular) {
                    float row = rowHeight();
                    scrollOffset = (int) Math.max(-selectedIndex * row,
                            Math.min((items.size() - 1 - selectedIndex) * row, scrollOffset));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!flinging) {
                    snapToRow();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (visibleCount * rowHeight()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelScroll();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, linePaint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, linePaint);
        int size = items.size();
        if (size == 0 || row <= 0) {
            return;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        int shift = (int) Math.floor(scrollOffset / row);
        int half = visibleCount / 2 + 1;
        for (int k = shift - half; k <= shift + half; k++) {
            int index = selectedIndex + k;
            if (circular) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + k * row - scrollOffset;
            // The middle row is drawn solid, the others fade with their distance from it.
            float distance = Math.min(1f, Math.abs(y - centerY) / (row * half));
            textPaint.setColor(itemColor);
            textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(items.get(index), getWidth() / 2f, y + baseline, textPaint);
        }
    }
}
