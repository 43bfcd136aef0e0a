package com.evdavex.stable.border;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.evdavex.stable.textstyle.ColorParser;

/**
 * Special {@link BorderDrawable} that displays a cross sign in the middle.
 * <p>
 * The drawable can be rectangular or rounded.
 * </p>
 */
public class CrossDrawable extends BorderDrawable {
	/** The color of the cross mark for the round style. */
	public static final int DEFAULT_COLOR = ColorParser.DEFAULT_COLOR;
	/** The paint used to draw the cross mark. */
	private Paint paint2;
	/** The line for the first stroke of a cross mark. */
	private Line firstLine;
	/** The line for the second stroke of a cross mark. */
	private Line secondLine;
	/** Whether the cross mark is active. */
	private boolean checked;
	/** The color to draw the cross mark. */
	private int color;
	/**
	 * The fill color last passed to {@link #setFill(int)}; it is kept but never read. Default is 0.
	 */
	private int fill;
	/**
	 * The color to draw the shadow. Default is <code>0xffdfdfdf</code>, or
	 * light gray.
	 */
	private int shadowColor;

	/**
	 * Inner class for the two lines of a cross mark.
	 */
	private class Line {

		/** The x coordinate of the starting point. */
		final float startX;

		/** The y coordinate of the starting point. */
		final float startY;

		/** The x coordinate of the ending point. */
		final float endX;

		/** The y coordinate of the ending point. */
		final float endY;

		/**
		 * Instantiates a new {@code Line} object.
		 * 
		 * @param startX
		 *            the x coordinate of the starting point
		 * @param startY
		 *            the y coordinate of the starting point
		 * @param endX
		 *            the x coordinate of the ending point
		 * @param endY
		 *            the y coordinate of the ending point
		 */
		Line(float startX, float startY, float endX, float endY) {
			this.startX = startX;
			this.startY = startY;
			this.endX = endX;
			this.endY = endY;
		}
	}

	/**
	 * Instantiates a new {@code CrossDrawable} object.
	 * 
	 * @param style
	 *            the type of the cross mark, 1 for rectangular, any other
	 *            value for round
	 */
	public CrossDrawable(int style) {
		configure(style);
	}

	/**
	 * Configures the {@code CrossDrawable}.
	 * 
	 * @param bStyle
	 *            the style
	 */
	private void configure(int bStyle) {
		paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint paint = paint2;
		paint.setStrokeWidth(4.0F);
		paint.setAntiAlias(true);
		if (bStyle == 1) {
			// Style 1 gives small rounded corners; any other style gets radii large enough to look
			// round.
			setAllCornerRadii(8.0F);
			setColor(0xff006bff);
		} else {
			setAllCornerRadii(100.0F);
			setColor(DEFAULT_COLOR);
		}
		setFill(0);
		setShadowColor(0xffdfdfdf);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (checked) {
			canvas.drawLine(firstLine.startX, firstLine.startY, firstLine.endX,
					firstLine.endY, paint2);
			canvas.drawLine(secondLine.startX, secondLine.startY,
					secondLine.endX, secondLine.endY, paint2);
		}
	}

	/**
	 * Sets the fill color of the drawable.
	 * 
	 * @param color the fill color
	 * @see #fill
	 */
	public void setFill(int color) {
		this.fill = color;
		setFillColor(color);
	}

	/**
	 * Sets the color of the cross mark.
	 * 
	 * @param color the color to draw the cross mark
	 */
	public void setColor(int color) {
		// Repaints nothing; it only updates the paint when the color actually changes.
		if (this.color != color) {
			this.color = color;
			paint2.setColor(color);
		}
	}

	/**
	 * Sets the shadow color.
	 * 
	 * @param shadowColor the color to draw the shadow
	 */
	public void setShadowColor(int shadowColor) {
		if (this.shadowColor != shadowColor) {
			this.shadowColor = shadowColor;
			// A fully transparent shadow removes the border width entirely, rather than drawing an
			// invisible 4px border.
			if (shadowColor == 0x00000000)
				setBorderWidthAndColor(0.0F, shadowColor);
			else
				setBorderWidthAndColor(4.0F, shadowColor);
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// Both axes are derived from the width alone. For w=100: mw=50, start=30, length=45,
		// off=15. The first line runs (30,50)-(45,65) and the second (44,65)-(75,35).
		int w = bounds.width();
		int mw = w / 2;
		int start = mw - w / 5;
		int length = mw - 5;
		int off = length / 3;
		firstLine = new Line(start, mw, start + off, mw + off);
		secondLine = new Line(start + off - 1, mw + off, start + length, mw - off);
	}

	/**
	 * Shows or hides the cross mark.
	 * 
	 * @param checked
	 *            {@code true} shows the cross mark, {@code false} hides it
	 */
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			invalidateSelf();
		}
	}
}
