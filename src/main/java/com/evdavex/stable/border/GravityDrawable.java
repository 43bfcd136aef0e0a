package com.evdavex.stable.border;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import com.evdavex.stable.drawable.DrawableHelper;
import com.evdavex.stable.compat.LayoutUtils2;
import com.evdavex.stable.textstyle.CssValue;
import com.evdavex.stable.textstyle.StyleResolver;

/**
 * A drawable that wraps another drawable and is drawn according to gravity and
 * size.
 */
public class GravityDrawable extends BorderDrawable implements Drawable.Callback {

	/** The size. */
	private CssValue width = null, height = null;

	/** The gravity. */
	private CssValue horizontalGravity = null, verticalGravity = null;
	/**
	 * Reused on every bounds update so that no new Rect is allocated each time.
	 */
	private Rect gravityBounds;
	/**
	 * Once tile modes have been set, corner radii are no longer pushed to a wrapped drawable that
	 * is not a RoundRectDrawable.
	 */
	private boolean tileModesSet;

	private Shader.TileMode tileModeX = null, tileModeY = null;

	/** The drawable. */
	private Drawable drawable2;

	private Path clipPath;

	public GravityDrawable() {
	}

	/**
	 * Instantiates a new {@code GravityDrawable}.
	 * 
	 * @param fillColor
	 *            the fill color
	 */
	public GravityDrawable(int fillColor) {
		super(fillColor);
	}

	/**
	 * Sets the size of the drawable.
	 * 
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * 
	 * @return the resulting drawable
	 */
	public final GravityDrawable setSize(CssValue width, CssValue height) {
		setWidth(width);
		setHeight(height);
		return this;
	}

	private final void setHeight(CssValue height) {
		this.height = height;
	}

	/**
	 * Sets the width of the drawable.
	 * 
	 * @param width
	 *            the new width
	 */
	private final void setWidth(CssValue width) {
		this.width = width;
	}

	/**
	 * Sets the gravity of the drawable.
	 * 
	 * @param horizontal
	 *            the horizontal gravity
	 * @param vertical
	 *            the vertical gravity
	 * 
	 * @return the resulting drawable
	 */
	public final GravityDrawable setGravity(CssValue horizontal, CssValue vertical) {
		this.horizontalGravity = horizontal;
		this.verticalGravity = vertical;

		// Position depends on gravity, so the wrapped drawable is laid out again inside the
		// current bounds.
		updateBounds(getBounds());
		invalidateSelf();
		return this;
	}

	/**
	 * Sets the tile mode.
	 * 
	 * @param tileModeX
	 *            the horizontal tile mode
	 * @param tileModeY
	 *            the vertical tile mode
	 * 
	 * @return the resulting drawable
	 */
	public final GravityDrawable setTileMode(Shader.TileMode tileModeX,
                                             Shader.TileMode tileModeY) {
		this.tileModeX = tileModeX;
		this.tileModeY = tileModeY;

		if (drawable2 != null)
			DrawableHelper.setTileModes(drawable2, tileModeX, tileModeY);
		tileModesSet = true;
		return this;
	}

	/**
	 * Sets the {@link Drawable} to be displayed according to size and gravity.
	 * 
	 * @param drawable
	 *            the drawable
	 * 
	 * @return the resulting {@code GravityDrawable} object
	 */
	public GravityDrawable setDrawable(Drawable drawable) {
		// Detach the old drawable so its invalidations and schedules no longer reach this
		// drawable.
		if (drawable2 != null)
			drawable2.setCallback(null);

		this.drawable2 = drawable;
		if (drawable2 != null) {
			drawable2.setCallback(this);
			// Tile modes stored earlier are applied here, so setTileMode may be called before or
			// after setDrawable.
			DrawableHelper.setTileModes(drawable2, tileModeX, tileModeY);
			DrawableHelper.setAutoMirrored(drawable2, true);
		}
		updateBounds(getBounds());
		invalidateSelf();
		return this;
	}

	/**
	 * True when a fill colour shows or a drawable is wrapped.
	 */
	protected final boolean hasBackground() {
		return drawable2 != null || (fillColor() >>> 24) > 0;
	}

	@Override
	public void draw(Canvas canvas) {
		// The base border and fill are drawn first; the wrapped drawable goes on top, clipped to
		// the inner border shape.
		super.draw(canvas);
		if (drawable2 != null) {
			canvas.save();
			if (clipPath != null)
				canvas.clipPath(clipPath);
			drawable2.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public int getAlpha() {
		int alpha = super.getAlpha();
		// Reports the more opaque of this drawable and the wrapped one, so one opaque layer makes
		// the whole drawable count as opaque.
		return Math.max(alpha, drawable2 == null ? 0 : drawable2.getAlpha());
	}

	@Override
	public void invalidateDrawable(Drawable who) {
		// Passes this drawable rather than the wrapped one, because the host only knows this
		// drawable.
		Callback c = getCallback();
		if (c != null)
			c.invalidateDrawable(this);
	}

	/**
	 * Computes the size of the wrapped drawable.
	 * 
	 * @param bounds
	 *            the bounds
	 * 
	 * @return the width and height
	 */
	private int[] computeSize(Rect bounds) {
		int drawableWidth, drawableHeight;
		CssValue fixedSize = getFixedSize();
		if (fixedSize != null) {
			// A keyword on either dimension selects a size mode; width is checked before
			// height.
			return computeSizeFor(fixedSize.intValue(), bounds);
		} else if (width == null && height == null) {
			// -2 matches no scaling case, so the scale stays 1. The size is then the intrinsic
			// size, or the bounds where the intrinsic size is not positive.
			return computeSizeFor(-2, bounds);
		} else {
			// A length converts a font id to pixels, and a fraction scales the bounds.
			// Any other kind keeps the intrinsic size. For example, intrinsic 200x100 with a width
			// of 0.5 in 400px bounds gives 200, and the height follows at 100.
			int intrinsicWidth = drawable2.getIntrinsicWidth();
			int intrinsicHeight = drawable2.getIntrinsicHeight();
			drawableWidth = intrinsicWidth;
			drawableHeight = intrinsicHeight;

			if (width != null) {
				if (CssValue.KIND_LENGTH == width.getUnitKind()) {
					drawableWidth = StyleResolver.fontIdToPx(width.intValue());
				} else if (CssValue.KIND_FRACTION == width.getUnitKind()) {
					drawableWidth = Math.round(width.floatValue()
							* bounds.width());
				}

				// keep the aspect ratio when only the width is given
				if (height == null)
					drawableHeight = Math.round(intrinsicHeight
							* ((float) drawableWidth / intrinsicWidth));
			}
			if (height != null) {
				if (CssValue.KIND_LENGTH == height.getUnitKind()) {
					drawableHeight = StyleResolver.fontIdToPx(height.intValue());
				} else if (CssValue.KIND_FRACTION == height.getUnitKind()) {
					drawableHeight = Math.round(height.floatValue()
							* bounds.height());
				}
				// keep the aspect ratio when only the height is given
				if (width == null)
					drawableWidth = Math.round(intrinsicWidth
							* ((float) drawableHeight / intrinsicHeight));
			}
		}
		return new int[] { drawableWidth, drawableHeight };
	}

	/**
	 * Computes the size and position of the drawable.
	 * 
	 * @param bounds
	 *            the bounds
	 */
	private void updateBounds(Rect bounds) {
		// Nothing is recomputed unless the base class reports changed bounds.
		if ((drawable2 != null) && isBoundsChanged()) {
			// A RoundRectDrawable ignores size and gravity. It takes the whole bounds and copies
			// the corner radii and the first (left) border width as its stroke.
			if (drawable2 instanceof RoundRectDrawable) {
				((RoundRectDrawable) drawable2).setCornerRadii(getCornerRadii());
				int borderWidth = Math.round(getBorderWidths()[0]);
				((RoundRectDrawable) drawable2).setStroke(borderWidth, 0);
				drawable2.setBounds(bounds);
			} else {
				if (!tileModesSet)
					DrawableHelper.setCornerRadii(drawable2,
							getRadiiForBounds());

				if (gravityBounds == null)
					gravityBounds = new Rect();

				int w, h;
				int size[] = computeSize(bounds);
				w = size[0];
				h = size[1];
				int dx = horizontalOffset(bounds.width(), w);
				int dy = verticalOffset(bounds.height(), h);

				int iw = drawable2.getIntrinsicWidth();
				int ih = drawable2.getIntrinsicHeight();
				Rect drawableBounds = new Rect();

				final int layoutDirection = LayoutUtils2.getLayoutDirection(this);
				// The offset moves only the top-left corner, so the area gravity works in shrinks
				// by dx and dy.
				gravityBounds
						.set(bounds.left + dx, bounds.top + dy, bounds.right,
								bounds.bottom);
				// A negative size falls back to the intrinsic size, and resolveGravity turns it
				// into fill.
				Gravity.apply(
						resolveGravity(getGravity(), w, h, iw, ih),
						w < 0 ? iw : w,
						h < 0 ? ih : h,
						gravityBounds,
						drawableBounds,
						layoutDirection);
				drawable2.setBounds(drawableBounds);
				// The clip path follows the full bounds, not the gravity bounds.
				buildClipPath(bounds);

			}
		}
	}

	private Path buildClipPath(Rect bounds) {
		if (clipPath == null)
			clipPath = new Path();

		clipPath.rewind();
		float insets[] = getBorderWidths();
		// Border widths are read as left, top, right, bottom insets.
		RectF boundsF = new RectF(bounds.left + insets[0], bounds.top
				+ insets[1], bounds.right - insets[2], bounds.bottom
				- insets[3]);
		float[] outerRadii = new float[8];

		float[] overallCornerRadii = getRadiiForBounds();
		// Each radius is reduced by the inset with the same index, unless the inset is larger, in
		// which case the radius is kept. Each value fills both the x and y slot of one corner.
		for (int i = 0; i < overallCornerRadii.length; i++) {
			float outerRadius = overallCornerRadii[i];

			float insetValue = insets[i];
			if (outerRadius >= insetValue)
				outerRadius = outerRadius - insetValue;
			outerRadii[i * 2 + 1] = outerRadius;
			outerRadii[i * 2] = outerRadius;
		}
		clipPath.addRoundRect(boundsF, outerRadii, Path.Direction.CW);
		clipPath.close();
		return clipPath;
	}

	private CssValue getFixedSize() {
		// When both dimensions are keywords, the width wins.
		if (width != null && CssValue.KIND_KEYWORD == width.getUnitKind())
			return width;
		else if (height != null && CssValue.KIND_KEYWORD == height.getUnitKind())
			return height;

		return null;
	}

	/**
	 * Returns the horizontal drawable offset.
	 * 
	 * @param width
	 *            the width of the {@code GravityDrawable}
	 * @param newWidth
	 *            the width of the drawable shown by the
	 *            {@code GravityDrawable}
	 * 
	 * @return the horizontal offset the drawable will be displaced
	 */
	private int horizontalOffset(int width, int newWidth) {
		if (horizontalGravity == null)
			return 0;

		int dx = 0;
		// A keyword is a Gravity constant handled by getGravity, so it adds no offset. For a
		// fraction, a value of 0.5 with width 400 and newWidth 100 gives dx 150.
		if (CssValue.KIND_KEYWORD == horizontalGravity.getUnitKind()) {
			dx = 0;
		} else if (CssValue.KIND_LENGTH == horizontalGravity.getUnitKind()) {
			dx = StyleResolver.fontIdToPx(horizontalGravity.intValue());
		} else if (CssValue.KIND_FRACTION == horizontalGravity.getUnitKind()) {
			float relx = horizontalGravity.floatValue();
			dx = Math.round(relx * ((width - newWidth)));
		}
		return dx;
	}

	/**
	 * Computes the gravity as specified by the horizontal and vertical gravity.
	 * 
	 * @return the gravity
	 */
	private int getGravity() {
		// With no gravity set, the drawable is placed at the top left.
		if (horizontalGravity == null && verticalGravity == null)
			return Gravity.TOP | Gravity.LEFT;

		int g = 0;
		// Offsets already place the drawable, so a non-constant horizontal gravity anchors it at
		// LEFT.
		if (horizontalGravity != null && CssValue.KIND_KEYWORD == horizontalGravity.getUnitKind())
			g |= horizontalGravity.intValue();
		else
			g |= Gravity.LEFT;

		// A missing vertical gravity ORs in both center bits of Gravity.CENTER.
		if (verticalGravity == null)
			g |= Gravity.CENTER;
		else if (CssValue.KIND_KEYWORD == verticalGravity.getUnitKind())
			g |= verticalGravity.intValue();
		else
			g |= Gravity.TOP;
		return g;
	}

	/**
	 * Scales the intrinsic size of the drawable according to the given size
	 * mode.
	 * 
	 * @param size
	 *            the size mode
	 * @param bounds
	 *            the bounds
	 * 
	 * @return the width and height
	 */
	private int[] computeSizeFor(int size, Rect bounds) {
		// A missing intrinsic size (not positive) is replaced by the bounds, which gives a scale
		// of 1 on that axis.
		int dw = drawable2.getIntrinsicWidth();
		if (dw <= 0)
			dw = bounds.width();
		int dh = drawable2.getIntrinsicHeight();
		if (dh <= 0)
			dh = bounds.height();
		float scale = 1.0f;
		float sx = (float) bounds.width() / (float) dw;
		float sy = (float) bounds.height() / (float) dh;

		// For bounds 400x200 and a drawable 100x100, sx is 4 and sy is 2. -15 (cover) gives
		// 400x400, and -16 (fit) gives 200x200.
		switch (size) {
		case -15: // scale to cover the bounds
			scale = (sx > sy) ? sx : sy;
			break;

		case -16: // scale to fit inside the bounds
			scale = (sx > sy) ? sy : sx;
			break;
		}
		return new int[] { Math.round(dw * scale), Math.round(dh * scale) };
	}

	private static int resolveGravity(int gravity, int newWidth,
                                      int newHeight, int iw, int ih) {
		// Axes with no explicit gravity fill when the size is negative, and otherwise start at the
		// start or top.
		if (!Gravity.isHorizontal(gravity)) {
			if (newWidth < 0)
				gravity |= Gravity.FILL_HORIZONTAL;
			else
				gravity |= Gravity.START;
		}

		if (!Gravity.isVertical(gravity)) {
			if (newHeight < 0)
				gravity |= Gravity.FILL_VERTICAL;
			else
				gravity |= Gravity.TOP;
		}

		if (newWidth < 0 && iw < 0)
			gravity |= Gravity.FILL_HORIZONTAL;

		if (newHeight < 0 && ih < 0)
			gravity |= Gravity.FILL_VERTICAL;

		return gravity;
	}

	/**
	 * Returns the vertical drawable offset.
	 * 
	 * @param height
	 *            the height of the {@code GravityDrawable}
	 * @param newHeight
	 *            the height of the drawable shown by the
	 *            {@code GravityDrawable}
	 * 
	 * @return the vertical offset the drawable will be displaced
	 */
	private int verticalOffset(int height, int newHeight) {
		if (verticalGravity == null)
			return 0;

		int dy = 0;

		if (CssValue.KIND_KEYWORD == verticalGravity.getUnitKind()) {
			dy = 0;
		} else if (CssValue.KIND_LENGTH == verticalGravity.getUnitKind()) {
			dy = StyleResolver.fontIdToPx(verticalGravity.intValue());
		} else if (CssValue.KIND_FRACTION == verticalGravity.getUnitKind()) {
			float rely = verticalGravity.floatValue();
			dy = Math.round(rely * (height - newHeight));
		}
		return dy;

	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		// The base class must take the new bounds first, because updateBounds reads its radii and
		// border widths.
		super.onBoundsChange(bounds);
		updateBounds(bounds);
	}

	@Override
	public void scheduleDrawable(Drawable who, Runnable what, long when) {
		Callback c = getCallback();
		if (c != null)
			c.scheduleDrawable(this, what, when);
	}

	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		if (drawable2 != null)
			drawable2.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		super.setColorFilter(cf);
		if (drawable2 != null)
			drawable2.setColorFilter(cf);

	}

	@Override
	public void unscheduleDrawable(Drawable who, Runnable what) {
		Callback c = getCallback();
		if (c != null)
			c.unscheduleDrawable(this, what);
	}
}
