/*
 * A lightweight text View that draws with its own TextPaint instead of a TextView. Style defaults
 * come from the theme's textAppearance. Setters that affect shaping or wrapping drop the cached
 * StaticLayout and request a new measure, while color and shadow changes only redraw. At measure
 * time buildLayout wraps multi-line text into a StaticLayout for the width offered; onDraw paints
 * that layout, or for single-line text makes one drawText call on a baseline worked out from the
 * ascent that measureHeight saves. While the text is empty, the placeholder is shown instead.
 */
package com.evdavex.stable.text2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.evdavex.stable.container.EventDispatcher;

public class TextNode extends View implements EventDispatcher {
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[]{android.R.attr.textAppearance};
    /**
     * The order matters: cases 0 to 3 in applyAttributes refer to textSize, typeface, textStyle
     * and textColor, in that order.
     */
    private static final int[] TEXT_STYLE_ATTRS = new int[]{android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor};

    private StaticLayout layout;
    private TextPaint paint;
    private int maxLines;
    /**
     * The wrap width used when the parent gives an UNSPECIFIED width.
     */
    private int maxWidth = Integer.MAX_VALUE;
    private int currentTextColor;
    /**
     * The font ascent, a negative value, saved in measureHeight; onDraw subtracts it from the top
     * padding to get the single-line baseline.
     */
    private int ascent;

    private DisplayMetrics displayMetrics;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private CharSequence text;
    private ColorStateList textColors;
    private CharSequence placeholder;
    private boolean singleLine;
    private TextUtils.TruncateAt ellipsize;
    private int breakStrategy = Layout.BREAK_STRATEGY_SIMPLE;
    private float spacingAdd;
    private int gravity = Gravity.LEFT;

    public TextNode(Context context) {
        super(context);
        applyAttributes(context);
    }

    private void applyAttributes(Context context) {
        displayMetrics = getResources().getDisplayMetrics();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = displayMetrics.density;
        paint.setDither(true);

        ColorStateList textStyleColor = null;
        // -1 marks typeface and style as not given; 15 is the fallback size in pixels, used when
        // the appearance has no textSize.
        int _typeface = -1;
        int _textStyle = -1;
        int _textSize = 15;

        TypedArray a = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        int textAppearanceId = a.getResourceId(0, -1);
        a.recycle();

        // -1 means the theme sets no textAppearance, and then only the defaults above apply.
        if (textAppearanceId != -1) {
            a = context.obtainStyledAttributes(textAppearanceId, TEXT_STYLE_ATTRS);
        } else {
            a = null;
        }
        if (a != null) {
            for (int i = 0, count = a.getIndexCount(); i < count; i++) {
                // getIndex returns positions in TEXT_STYLE_ATTRS, not attribute ids, which is why
                // the cases run from 0 to 3.
                int attr = a.getIndex(i);
                switch (attr) {
                    case 0:
                        _textSize = a.getDimensionPixelSize(attr, _textSize);
                        break;
                    case 1:
                        _typeface = a.getInt(attr, _typeface);
                        break;
                    case 2:
                        _textStyle = a.getInt(attr, _textStyle);
                        break;
                	case 3:
                		textStyleColor = a.getColorStateList(attr);
                		break;
                }
            }
            a.recycle();
        }

        ColorStateList textColors = textStyleColor;
        // Without a color in the appearance, the text is black in every state.
        if (textColors == null) {
            textColors = ColorStateList.valueOf(Color.BLACK);
        }

        setTextColor(textColors);
        setTextSize(_textSize);

        Typeface tf = null;
        // Values 1 to 3 follow the android:typeface enum; any other value, including -1, leaves tf
        // null, and setTypefaceStyle then uses the default typeface.
        switch (_typeface) {
            case 1: // sans
                tf = Typeface.SANS_SERIF;
                break;
            case 2: // serif
                tf = Typeface.SERIF;
                break;
            case 3: // monospace
                tf = Typeface.MONOSPACE;
                break;
        }
        setTypefaceStyle(tf, _textStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout must exist before measuring, because both measure helpers read its size when
        // it is non-null.
        buildLayout(widthMeasureSpec);
    	int mWidth = measureWidth(widthMeasureSpec);
    	int mHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(mWidth,mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// Multi-line text is drawn from the layout, offset by the padding; a null layout here
    	// means single-line or empty text.
    	if (layout != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            layout.draw(canvas);
            canvas.restore();
        }else if (getShownText().length() == 0){
        	return;
        }else{
        	CharSequence text = getShownText();
        	// drawText takes a baseline y, so the top padding minus the negative ascent puts the
        	// glyph tops at the padding; e.g. padding 4 and ascent -14 give a baseline at 18.
        	canvas.drawText(text, 0, text.length(), getPaddingLeft(), getPaddingTop()-ascent, paint);
        }
    }

    @Override
    protected void drawableStateChanged() {
    	super.drawableStateChanged();
    	// A state change such as pressed or disabled picks a new color from the ColorStateList.
    	applyStateColors(getDrawableState());
    }

    private int measureWidth(int widthMeasureSpec) {
        /*specmode有三种类型，分别为EXACTLY，AT_MOST，UNSPECIFIED
         * EXACTLY 模式：父容器经过测量计算出子容器的确切大小，子容器可以忽略掉自身大小，直接使用父容器给出的值。
         * AT_MOST 模式：子容器大小可以是从0到specSize之间任何值。
         * UNSPECIFIED 模式：父容器不对子容器做任何限制，子容器可以要多大给多大*/
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }

        int result;
        if (layout != null) {
            // The layout width excludes padding, so padding is added back; single-line width is
            // the measured advance of the shown text.
            result = layout.getWidth() + getPaddingLeft() + getPaddingRight();
        } else {
            CharSequence text = getShownText();
            result = (int) paint.measureText(text, 0, text.length()) + getPaddingLeft() + getPaddingRight();
        }
        // Respect AT_MOST value if that was what is called for by
        // measureSpec
        if (specMode == MeasureSpec.AT_MOST) {
            // e.g. content of 300 under AT_MOST 200 gives 200, while UNSPECIFIED keeps 300.
            result = Math.min(result, specSize);
        }
        
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        /*specmode有三种类型，分别为EXACTLY，AT_MOST，UNSPECIFIED
         * EXACTLY 模式：父容器经过测量计算出子容器的确切大小，子容器可以忽略掉自身大小，直接使用父容器给出的值。
         * AT_MOST 模式：子容器大小可以是从0到specSize之间任何值。
         * UNSPECIFIED 模式：父容器不对子容器做任何限制，子容器可以要多大给多大*/
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        // Refreshed before the EXACTLY return, because onDraw needs the ascent whatever the mode.
        ascent = (int) paint.ascent();
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }

        int result;
        if (layout != null) {
            result = layout.getHeight() + getPaddingTop() + getPaddingBottom();
        } else {
            // Single-line height is descent minus ascent, e.g. descent 4 and ascent -14 give 18,
            // plus the padding.
            result = (int) (paint.descent() - ascent) + getPaddingTop() + getPaddingBottom();
        }
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    public Paint getPaint() {
        return paint;
    }

    public int getLineHeight() {
        // With a layout, this is the font's recommended line spacing times the multiplier (1 here)
        // plus the extra spacing, e.g. 20 × 1 + 4 = 24; without one it is the text size.
        return layout != null ? Math.round(paint.getFontMetricsInt(null) * layout.getSpacingMultiplier() + layout.getSpacingAdd())
                : (int) paint.getTextSize();
    }

    public void setText(CharSequence _text) {
        if (_text == null) {
            // A null argument is stored as empty text, so the placeholder then shows.
            _text = "";
        }

        this.text = _text;
        requestTextLayout();
    }

    public void setLineSpacing(float spacingAdd) {
        this.spacingAdd = spacingAdd;
        requestTextLayout();
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestTextLayout();
    }

    public CharSequence getText() {
        return text;
    }

    public float getTextSize() {
        return paint.getTextSize();
    }

    public void setTextSize(float size) {
        // Only a real change triggers relayout, which avoids needless measure passes.
        if (size != paint.getTextSize()) {
            paint.setTextSize(size);
            requestTextLayout();
        }
    }

    public void setTypeface(Typeface typeface) {
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            requestTextLayout();
        }
    }

    public void setTypefaceStyle(Typeface originalTypeface, int style) {
        Typeface tf = originalTypeface;
        // A style above 0 asks for bold, italic or both; -1 from applyAttributes and 0 take the
        // else branch.
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            setTypeface(tf);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            // Bits that the chosen typeface lacks are faked: e.g. asking BOLD_ITALIC (3) of a font
            // whose style is BOLD (1) leaves need = 2, so only the -0.25 skew is applied.
            int need = style & ~typefaceStyle;
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setTypeface(tf);
        }
    }

    public int getCurrentTextColor() {
        return currentTextColor;
    }

    public void setTextColor(ColorStateList colorStateList) {
        textColors = colorStateList;
        updateTextColorForState(getDrawableState());
    }

    private boolean updateTextColorForState(int[] states) {
        // States that the list does not match fall back to 0, which is transparent.
        final int newColor = textColors.getColorForState(states, 0);
        // Only an actual color change repaints, so repeated state updates cost little.
        if (newColor != currentTextColor) {
            currentTextColor = newColor;
            paint.setColor(newColor);
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    protected boolean applyStateColors(int[] states) {
        return updateTextColorForState(states);
    }

    /**
     * The layout is built again at the next measure, for the width the parent then gives.
     */
    private void requestTextLayout() {
        layout = null;
        requestLayout();
        invalidate();
    }

    /**
     * Multi-line text gets a StaticLayout as wide as the text wants, at most the width available;
     * single-line and empty text are drawn straight from the paint.
     */
    private void buildLayout(int widthMeasureSpec) {
        CharSequence shown = getShownText();
        layout = null;
        if (singleLine || shown.length() == 0) {
            return;
        }
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED spec carries no usable size, so maxWidth bounds the wrap; otherwise the
        // room is the spec size minus the horizontal padding.
        int available = mode == MeasureSpec.UNSPECIFIED ? maxWidth
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int desired = (int) Math.ceil(Layout.getDesiredWidth(shown, paint));
        // EXACTLY fills the given width; otherwise the layout is only as wide as its longest line
        // needs. E.g. desired 120 with room 300 gives 120, while desired 500 gives 300 and wraps.
        // Negative room from large padding is clamped to 0.
        int width = Math.max(0, mode == MeasureSpec.EXACTLY ? available : Math.min(desired, available));
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(shown, 0, shown.length(), paint, width)
                .setAlignment(alignment)
                .setLineSpacing(spacingAdd, 1f)
                .setIncludePad(false)
                .setBreakStrategy(breakStrategy);
        // A maxLines of 0, the default, means no limit, and ellipsizing is applied only together
        // with a limit.
        if (maxLines > 0) {
            builder.setMaxLines(maxLines);
            builder.setEllipsize(ellipsize);
        }
        layout = builder.build();
    }

    /**
     * The text, or the placeholder while the text is empty.
     */
    private CharSequence getShownText() {
        if (text != null && text.length() > 0) {
            return text;
        }
        return placeholder != null ? placeholder : "";
    }

    public void setTextValue(String value) {
        setText(value);
    }

    /**
     * Null only before any setText call, since setText stores empty text for null.
     */
    public String getTextValue() {
        return text == null ? null : text.toString();
    }

    public void setPlaceholder(CharSequence placeholder) {
        this.placeholder = placeholder;
        requestTextLayout();
    }

    public int getTextColor() {
        return getCurrentTextColor();
    }

    /**
     * Horizontal gravity picks the alignment of the lines: left, right or centred.
     */
    public void setTextGravity(int gravity) {
        this.gravity = gravity;
        // Only the horizontal bits decide: e.g. CENTER (0x11) masks to CENTER_HORIZONTAL and is
        // centred, and RIGHT|BOTTOM masks to RIGHT.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        }
        requestTextLayout();
    }

    public int getTextGravity() {
        return gravity;
    }

    public void setLetterSpacing(float letterSpacing) {
        paint.setLetterSpacing(letterSpacing);
        requestTextLayout();
    }

    public void setFontFeatureSettings(String settings) {
        paint.setFontFeatureSettings(settings);
        requestTextLayout();
    }

    public void setBreakStrategy(int breakStrategy) {
        this.breakStrategy = breakStrategy;
        requestTextLayout();
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        requestTextLayout();
    }

	public void setEllipsize(TextUtils.TruncateAt ellipsize) {
		this.ellipsize = ellipsize;
		requestTextLayout();
	}

	public void setShadowLayer(float shadowRadius, float shadowDx,
			float shadowDy, int shadowColor) {
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		// A shadow does not change the size, so only a redraw is requested.
		invalidate();
	}

	public void setFontFamily(String fontFamily) {
		// Replaces the paint's typeface with a normal-style family; any fake bold or skew set
		// earlier stays on the paint.
		setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
	}

	public void setHint(CharSequence text) {
		setPlaceholder(text);
	}

	public void setAllCaps(boolean allCaps) {
	}

	public void setGravity(int text_align) {
		setTextGravity(text_align);
	}
}
