/*
 * A layout view that owns an offscreen ARGB bitmap and the Canvas bound to it: drawing code paints
 * into that Canvas, and onDraw scales the whole bitmap onto the view. resize creates, clears or
 * replaces the bitmap. The logical canvas size, 300 by 150 unless set, only feeds the aspect ratio
 * that onMeasure uses when one dimension is missing. An optional CanvasFlusher drives periodic
 * flushes, and releasing the bitmap cancels it.
 */
package com.evdavex.stable.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import com.evdavex.stable.container.BitmapHolder;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;
import com.evdavex.stable.layout2.FlexContainer;

public class CanvasView extends HitAreaLayout implements BitmapHolder {
    private Bitmap bitmap;
    private float canvasHeight = 150.0f;
    private float canvasWidth = 300.0f;
    private Canvas canvas;
    private CanvasFlusher flusher;
    /**
     * Its CLEAR transfer mode wipes every pixel when drawn with drawPaint, which resize uses to
     * reset a bitmap of unchanged size.
     */
    private final Paint paint;
    private Rect dstRect;

    public CanvasView(ModuleContext runtime) {
        super(runtime);
        setWillNotDraw(false);
        this.paint = new Paint(1);
        this.paint.setAntiAlias(true);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.dstRect = new Rect();
    }

    private int computeContentHeight() {
        // Two border widths plus top and bottom padding, rounded: the height the decoration alone
        // takes.
        return Math.round(getBorderWidth(1) + getBorderWidth(3) + ((float) getPaddingTop()) + ((float) getPaddingBottom()));
    }

    private void allocateBuffer(int width, int height) {
        if (width <= 0 || height <= 0) {
            // A non-positive side gives no bitmap, but a bare Canvas is still installed so that
            // getCanvas does not return null.
            releaseBuffer();
            this.canvas = new Canvas();
            return;
        }
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(this.bitmap);
        this.canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
    }

    public void releaseBuffer() {
        Bitmap bitmap2 = this.bitmap;
        if (bitmap2 != null) {
            bitmap2.recycle();
            this.bitmap = null;
            this.canvas = null;
        }
        CanvasFlusher flusher = this.flusher;
        if (flusher != null) {
            flusher.cancel();
        }
    }

    @Override
    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final Canvas getCanvas() {
        return this.canvas;
    }

    public final float getCanvasHeight() {
        return this.canvasHeight;
    }

    public final float getCanvasWidth() {
        return this.canvasWidth;
    }

    public final void resize(int width, int height) {
        // With no bitmap, resize(300, 150) allocates one; a second resize(300, 150) clears it and
        // resets the matrix; resize(600, 300) then replaces it, which through releaseBuffer also
        // stops auto-flush.
        if (this.bitmap == null || (width == 0 && height == 0)) {
            allocateBuffer(width, height);
        } else if (width == this.canvas.getWidth() && height == this.canvas.getHeight()) {
            this.canvas.drawPaint(this.paint);
            this.canvas.setMatrix(new Matrix());
        } else {
            releaseBuffer();
            allocateBuffer(width, height);
        }
    }

    public final void setAutoFlush(boolean isAutoFlush) {
        if (isAutoFlush) {
            if (this.flusher == null) {
                this.flusher = new CanvasFlusher(getModuleContext(), this);
            }
            this.flusher.start();
        } else if (!isAutoFlush) {
            CanvasFlusher flusher = this.flusher;
            if (flusher != null) {
                flusher.cancel();
            }
        }
    }

    public final void setCanvasHeight(float f) {
        this.canvasHeight = f;
    }

    public final void setCanvasWidth(float f) {
        this.canvasWidth = f;
    }

    @Override
    protected void onDraw(Canvas canvas2) {
        Bitmap bitmap2 = this.bitmap;
        if (bitmap2 != null) {
            try {
                // dstRect keeps left and top at 0, so the bitmap is stretched over the full
                // drawing area.
                this.dstRect.right = canvas2.getWidth();
                this.dstRect.bottom = canvas2.getHeight();
                canvas2.drawBitmap(bitmap2, (Rect) null, this.dstRect, (Paint) null);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int decorWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int decorHeight = computeContentHeight();
        int decorHeight2 = View.MeasureSpec.getSize(heightMeasureSpec);
        // A height spec that equals only the decoration counts as no content height.
        if (decorHeight2 == decorHeight) {
            decorHeight2 -= decorHeight;
        }
        if (decorWidth != 0 && decorHeight2 != 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Derive the missing dimension from the canvas aspect ratio
        if (decorWidth != 0 && decorHeight2 == 0) {
            // Width 600 with the default 300 by 150 canvas gives 600 * 0.5 = 300.
            decorHeight2 = (int) (((float) decorWidth) * (this.canvasHeight / this.canvasWidth));
        } else if (decorWidth == 0 && decorHeight2 != 0) {
            // Height 200 gives 200 * 300 / 150 = 400.
            decorWidth = (int) (((float) decorHeight2) * this.canvasWidth / this.canvasHeight);
        }
        setMeasuredDimension(decorWidth, decorHeight2);
        // The derived size is written to the flex item as well, and a layout is requested after
        // this pass so that the flex layout uses it.
        FlexContainer.asFlexItem(this).setWidth(decorWidth);
        FlexContainer.asFlexItem(this).setHeight(decorHeight2);
        post(new Runnable() {
            @Override
            public void run() {
                CanvasView.this.requestLayout();
            }
        });
    }
}
