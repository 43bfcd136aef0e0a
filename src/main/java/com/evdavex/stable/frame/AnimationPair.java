package com.evdavex.stable.frame;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.evdavex.stable.device3.DeviceInfo;
import com.evdavex.stable.color.ThemeColors;

public class AnimationPair {
	private boolean reversed;
	public Animation enterAnimation, exitAnimation;
	public AnimationPair(Animation enterAnimation,
			Animation exitAnimation) {
		this.enterAnimation = enterAnimation;
		this.exitAnimation = exitAnimation;
	}
	public void setDuration(long duration) {
		this.enterAnimation.setDuration(duration);
		this.exitAnimation.setDuration(duration);
	}
	public void configure() {
		enterAnimation.setFillEnabled(true);
		enterAnimation.setFillAfter(true);
		if (DeviceInfo.sdkInt >= 14) {
			enterAnimation.setBackgroundColor(ThemeColors.backgroundColor);
		}
		enterAnimation.setDetachWallpaper(false);
		enterAnimation.setInterpolator(new DecelerateInterpolator());

		if (DeviceInfo.sdkInt >= 14) {
			exitAnimation.setBackgroundColor(ThemeColors.backgroundColor);
		}
		exitAnimation.setDetachWallpaper(false);
		exitAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		if (!reversed) {
			enterAnimation.setZAdjustment(Animation.ZORDER_TOP);
			exitAnimation.setZAdjustment(Animation.ZORDER_NORMAL);
		}
	}
	public void markReversed() {
		reversed = true;
		enterAnimation.setZAdjustment(Animation.ZORDER_NORMAL);
		exitAnimation.setZAdjustment(Animation.ZORDER_TOP);
	}
	public boolean isReversed() {
		return reversed;
	}
}
