package com.evdavex.stable.widget2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The load progress bar at the top of a page: a bar of the given colour that grows to the
 * progress (0..10000), moving a step towards it each frame.
 */
public class AnimatedProgressView extends View {
	private final Paint paint = new Paint();
	private int progress;
	private int shown;

	public AnimatedProgressView(Context context, int color) {
		super(context);
		paint.setColor(color);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(10000, progress));
		if (this.progress < shown) {
			shown = this.progress;
		}
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shown < progress) {
			shown = Math.min(progress, shown + Math.max(100, (progress - shown) / 8));
			postInvalidateOnAnimation();
		}
		canvas.drawRect(0, 0, getWidth() * (shown / 10000f), getHeight(), paint);
	}
}
