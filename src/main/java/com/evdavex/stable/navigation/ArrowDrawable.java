/*
 * Draws a two-stroke arrow that morphs, as progress runs from 0 to 1, from a pair of parallel
 * horizontal bars into a chevron with its point on the left. Every setter stores its value and
 * calls invalidateSelf only on a change, and draw rebuilds the path from the stored fields on each
 * call. The drawing direction comes from the mode and the host's layout direction. When spin is
 * set, the canvas rotation also follows progress. create returns a fully formed arrow (progress 1)
 * in square bounds of 24 dp.
 */
package com.evdavex.stable.navigation;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.compat.LayoutUtils2;

public class ArrowDrawable extends Drawable {
	/**
	 * 45 degrees in radians: the arm angle at full progress and the factor used to derive
	 * halfDiagonal.
	 */
	private static final float ARROW_ANGLE;
	private final Paint paint = new Paint();
	private final Path path = new Path();
	private boolean reverse = false;
	private int mode = 2;
	private float gap;
	private float progress;
	private float barLength;
	/**
	 * Half the stroke width times cos 45°, kept in step with the stroke by setStrokeWidth; at full
	 * progress the arms start this far across the centre line, so their butt ends overlap at the
	 * tip.
	 */
	private float halfDiagonal;
	private float halfWidth;
	private float endLength;
	private boolean flipped;
	private boolean mirrored;
	private boolean spin;
	private int intrinsicSize;

	public ArrowDrawable(Resources resources) {
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeJoin(Paint.Join.MITER);
		this.paint.setStrokeCap(Paint.Cap.BUTT);
		this.paint.setAntiAlias(true);
		float density = resources.getDisplayMetrics().density;
		this.setColor(Color.WHITE);
		this.setSpin(true);
		// The stroke width goes through setStrokeWidth rather than the paint so halfDiagonal is
		// derived as well; at density 1 this gives a stroke of 2 and a halfDiagonal of about 0.71.
		this.setStrokeWidth((float)Math.round(2.0F * density));
		this.setGap((float)Math.round(3.0F * density));
		this.barLength = (float)Math.round(18.0F * density);
		this.halfWidth = (float)Math.round(9.0F * density);
		this.endLength = (float)Math.round(16.0F * density);
		this.intrinsicSize = Math.round(24.0F * density);
	}

	public static ArrowDrawable create(int color, Resources resources) {
		ArrowDrawable arrow = new ArrowDrawable(resources);
		int size = Math.round(24.0F * resources.getDisplayMetrics().density);
		Rect bounds = new Rect(0, 0, size, size);
		// setFlipped(true) sets progress to 1, so the arrow is drawn fully formed.
		arrow.setFlipped(true);
		arrow.setMirrored(true);
		arrow.setColor(color);
		arrow.setBounds(bounds);
		arrow.intrinsicSize = size;
		return arrow;
	}

	public void setMirrored(boolean value) {
		if(this.mirrored != value) {
			this.mirrored = value;
			this.invalidateSelf();
		}

	}

	public void setSpin(boolean spin) {
		if(this.spin != spin) {
			this.spin = spin;
			this.invalidateSelf();
		}

	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = this.getBounds();
		boolean isRtl = false;
		// Modes 0 and 1 force left-to-right and right-to-left. Any other mode compares the host's
		// layout direction with 1, and mode 3 falls through with 0 instead.
		directionResolved:
		switch(this.mode) {
		case 0:
			break;
		case 1:
			isRtl = true;
			break;
		default:
			int layoutDirect = 1;
			switch(this.mode) {
			case 3:
				layoutDirect = 0;
			default:
				if(LayoutUtils2.getLayoutDirection(this) == layoutDirect) {
					isRtl = true;
				} else {
					isRtl = false;
				}
				break directionResolved;
			}
		}

		// At density 1, halfWidth 9 gives arrowHead of about 12.73, so each arm shrinks from 18 to
		// about 12.73 while the arms' start x, -endLength / 2, moves from -9 to -8.
		float arrowHead = (float)Math.sqrt(this.halfWidth * this.halfWidth * 2.0F);
		float barLength = lerp(this.barLength, arrowHead, this.progress);
		float endLength = lerp(this.barLength, this.endLength, this.progress);
		double rotation = (double)lerp(0.0F, ARROW_ANGLE, this.progress);
		float canvasRotate = lerp(isRtl?0.0F:-180.0F, isRtl?180.0F:0.0F, this.progress);
		double bl = (double)barLength;
		// At progress 1 an arm of about 12.73 at 45° rounds to a step of (9, 9); at progress 0 it
		// is (18, 0), a flat bar.
		float rawBarHeight = (float)Math.round(bl * Math.cos(rotation));
		float rawBarRotation = (float)Math.round(bl * Math.sin(rotation));
		this.path.rewind();
		// Vertical offset of each arm's start: gap plus stroke (5 at density 1) keeps the bars
		// apart at progress 0, and -halfDiagonal crosses them at progress 1.
		float drawToEdgeRatio = lerp(this.gap + this.paint.getStrokeWidth(), -this.halfDiagonal, this.progress);
		float verticalVerticesPosition = -endLength / 2.0F;
		this.path.moveTo(verticalVerticesPosition, drawToEdgeRatio);
		this.path.rLineTo(rawBarHeight, rawBarRotation);
		this.path.moveTo(verticalVerticesPosition, -drawToEdgeRatio);
		this.path.rLineTo(rawBarHeight, -rawBarRotation);
		this.path.close();
		canvas.save();
		float bounds2 = this.paint.getStrokeWidth();
		// Centres the path vertically with even-pixel snapping: for 24 px bounds, stroke 2 and gap
		// 3 this gives 24 - 6 - 6 = 12, then 12 / 4 * 2 = 6, plus 3 + 3, so y = 12.
		float rawCanvasTranslateY = (float)bounds.height() - 3.0F * bounds2;
		float canvasTranslateY = (float)((int)(rawCanvasTranslateY - 2.0F * this.gap));
		canvasTranslateY = (float)((int)canvasTranslateY / 4 * 2) + (1.5F * bounds2 + this.gap);
		canvas.translate((float)bounds.centerX(), canvasTranslateY);
		// With spin, left-to-right turns from -180° to 0° while the arrow forms. The factor is -1
		// when exactly one of reverse and isRtl is set, so right-to-left turns from 0° to -180°.
		// Without spin, only right-to-left flips the arrow by 180°.
		if(this.spin) {
			canvas.rotate(canvasRotate * (float)(this.reverse ^ isRtl?-1:1));
		} else if(isRtl) {
			canvas.rotate(180.0F);
		}

		canvas.drawPath(this.path, this.paint);
		canvas.restore();
	}

	@Override
	public int getIntrinsicHeight() {
		return this.intrinsicSize;
	}

	@Override
	public int getIntrinsicWidth() {
		return this.intrinsicSize;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		if(alpha != this.paint.getAlpha()) {
			this.paint.setAlpha(alpha);
			this.invalidateSelf();
		}

	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		this.paint.setColorFilter(colorFilter);
		this.invalidateSelf();
	}

	public void setProgress(float progress) {
		if(this.progress != progress) {
			this.progress = progress;
			this.invalidateSelf();
		}

	}

	public void setGap(float gap) {
		if(gap != this.gap) {
			this.gap = gap;
			this.invalidateSelf();
		}

	}

	public void setFlipped(boolean flipped) {
		if(flipped) {
			this.setProgress(1.0F);
		} else {
			this.setProgress(0.0F);
		}

		this.flipped = flipped;
	}

	public void setColor(int color) {
		if(color != this.paint.getColor()) {
			this.paint.setColor(color);
			this.invalidateSelf();
		}

	}

	public void setStrokeWidth(float width) {
		if(this.paint.getStrokeWidth() != width) {
			this.paint.setStrokeWidth(width);
			this.halfDiagonal = (float)((double)(width / 2.0F) * Math.cos((double)ARROW_ANGLE));
			this.invalidateSelf();
		}

	}

	/**
	 * Linear interpolation: amt 0 gives startValue and amt 1 gives endValue, e.g. lerp(18, 16,
	 * 0.5) = 17; amt outside 0..1 extrapolates.
	 */
	private static float lerp(float startValue, float endValue, float amt) {
		return startValue + amt * (endValue - startValue);
	}

	static {
		ARROW_ANGLE = (float)Math.toRadians(45.0D);
	}
}
