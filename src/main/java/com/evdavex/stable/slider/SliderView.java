/*
 * A SeekBar that maps its integer progress onto a double range with min, max and step. Changing
 * min, max or step recomputes the integer maximum and then derives progress again from the stored
 * value, so the requested value survives range changes. Without a positive step the range is split
 * into 128 steps. It also draws a round thumb and tinted track and reports its type and value
 * through values().
 */
package com.evdavex.stable.slider;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.SeekBar;

import com.evdavex.stable.bridge.ComponentValue;
import com.evdavex.stable.container.Component;
import com.evdavex.stable.progress.ProgressBarHelper;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.view.ViewUtils;

public class SliderView extends SeekBar
		implements Component
{
	private static final int THUMB_SIZE = StyleResolver.fontIdToPx(28);
	private static final int TRACK_PADDING = Math.round(StyleResolver.floatToPx(3.5f));
	private double minValue = 0.0D;
	private double maxValue = 0.0D;
	private double value = 0.0D;
	/**
	 * Derived step, used when step is not positive and recomputed only while step is zero.
	 */
	private double stepSize = 0.0D;
	private double step = 0.0D;
	private GradientDrawable thumbDrawable;
	private SliderChangeListener listener;

	public SliderView(Context context)
	{
		super(context, null, android.R.attr.seekBarStyle);
		init(context);
	}

	private double progressToValue(int progress)
	{
		// The top progress maps to maxValue because computeMaxProgress rounds up: with min 0, max
		// 10 and step 3 the max progress is 4, giving 10 rather than 12, while progress 3 gives 9.
		if (progress == super.getMax()) {
			return this.maxValue;
		}
		return progress * getStepSize() + this.minValue;
	}

	public final double getValue()
	{
		// The value keeps fractional steps, so callers and events see the exact position.
		return progressToValue(super.getProgress());
	}

	public final void setOnValueChangeListener(SliderChangeListener listener)
	{
		super.setOnSeekBarChangeListener(listener);
		this.listener = listener;
	}

	public final SliderChangeListener getOnValueChangeListener()
	{
		return this.listener;
	}

	public final void setMaximum(double max)
	{

		this.maxValue = max;
		updateRange();
	}

	public final void setMinimum(double min)
	{
		this.minValue = min;
		updateRange();
	}

	public final void setValue(double value)
	{
		this.value = value;
		updateProgress();
	}

	public void setThumbColor(int color)
	{
		this.thumbDrawable.setColor(color);
	}

	public void setThumbSize(int size)
	{
		this.thumbDrawable.setSize(size, size);
	}

	public final void setActiveColor(int color)
	{
		ProgressBarHelper.setLayerTint(this, color, android.R.id.progress);
	}

	public final void setTrackColor(int color)
	{
		ProgressBarHelper.setLayerTint(this, color, android.R.id.background);
	}

	public final void setSecondaryColor(int color)
	{
		ProgressBarHelper.setLayerTint(this, color, android.R.id.secondaryProgress);
	}

	public final void incrementProgress(int diff)
	{
		// SeekBar clamps the result to 0..max; the stored value is not changed, so a later range
		// change moves back to the last setValue position.
		super.setProgress(super.getProgress() + diff);
	}

	public final void decrementProgress(int diff)
	{
		super.setProgress(super.getProgress() - diff);
	}

	private int computeMaxProgress()
	{
		return (int) Math.ceil(((this.maxValue - this.minValue) / getStepSize()));
	}

	public final void setStep(double step)
	{
		this.step = step;
		updateRange();
	}

	private void updateRange()
	{
		// without an explicit step the range is split into 128 steps
		if (this.step == 0.0D) {
			// When min equals max this is 0, the later divisions give NaN, and the int casts turn
			// max and progress into 0.
			this.stepSize = ((this.maxValue - this.minValue) / 128.0D);
		}
		super.setMax(computeMaxProgress());
		updateProgress();
	}

	private void updateProgress()
	{
		int maxProgress = computeMaxProgress();
		// Example: min 0, max 100 and no step give 128 units; value 50 gives fraction 0.5 and
		// progress 64, which getValue maps back to 64 * 0.78125 = 50.
		double fraction = (this.value - this.minValue) / (this.maxValue - this.minValue);
		super.setProgress((int) Math.round(fraction * maxProgress));
	}

	private double getStepSize()
	{
		if (this.step > 0.0D) {
			return this.step;
		}
		return this.stepSize;
	}

	@Override
	public void reset()
	{
		setValue(0.0D);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		if ((ProgressBarHelper.isLegacyApi()) &&
				(MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY)) {
			ProgressBarHelper.setHeightWithInset(this, MeasureSpec.getSize(heightSpec),
					TRACK_PADDING);
		}
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	public ComponentValue values()
	{
		String type = ViewUtils.getViewType(this);
		// Null when ViewUtils reports no type for this view.
		return type == null ? null : new ComponentValue(type, getValue());
	}

	private void init(Context context)
	{
		// The first call runs while max is still 0, which updateRange reduces to progress 0 before
		// the 0 to 100 range is set.
		setMinimum(0.0D);
		setMaximum(100.0D);
		setValue(0.0D);

		setPadding(0, 0, 0, 0);
		super.setBackground(null);
		if (ProgressBarHelper.isLollipopOrLater()) {
			super.setSplitTrack(false);
		}
		this.thumbDrawable = new GradientDrawable();
		this.thumbDrawable.setSize(THUMB_SIZE, THUMB_SIZE);
		this.thumbDrawable.setCornerRadius(THUMB_SIZE);
		super.setThumb(this.thumbDrawable);
		super.setThumbOffset(0);
		if (ProgressBarHelper.isLegacyApi()) {
			super.setProgressDrawable(
					ProgressBarHelper.createLayeredDrawable(-1315861, -16749569, 0));
		} else {
			setActiveColor(-16749569);
			setTrackColor(-1315861);
		}
		setThumbColor(-1);
		ProgressBarHelper.setLayerHeight(this, TRACK_PADDING);

		disableStateListAnimator();
	}

	void disableStateListAnimator()
	{
		// Clears the state list animator only on API 23 to 25.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
			return;
		}
		super.setStateListAnimator(null);
	}

	@Override
	public String toString()
	{
		return "[slider]";
	}

	@Override
	public int getType()
	{
		return 7;
	}
}
