/*
 * Supplies the pull-to-refresh header: a RefreshHeader whose callbacks forward to one lazily built
 * RefreshLayout view. Until onCreateView has run, the state callbacks do nothing. The layout shows
 * a title, an optional update-date line, an arrow that turns while pulling and an indeterminate
 * spinner while loading. updateState swaps the title between the pull and release texts and turns
 * the arrow, showRefreshing swaps the arrow for the spinner, and resetToNormal brings back the
 * arrow and the normal text. applyRefreshInfo replaces the colors, texts, date and arrow image
 * from the module's settings.
 */
package com.evdavex.stable.navigation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.stable.compat.LayoutUtils;
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.images.FontRegistry;
import com.evdavex.stable.image2.DensityBitmapDrawable;
import com.evdavex.stable.module.NodeEvent;
import com.evdavex.stable.widget2.ImageLoader;
import com.evdavex.stable.widget2.ResourceHelper;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.RefreshHeader;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class PullRefreshHeader extends RefreshHeader {
	private RefreshLayout headerView;
	public static RefreshHeader createHeader(String header) {
		return com.uzmap.pkg.uzcore.uzmodule.c.b().d(header);
	}

	@Override
	public boolean isDefault() {
		return true;
	}

	@Override
	public void onDestroyView() {
	}

	@Override
	public int getRefreshingThreshold(Context context) {
		return AppEnv.peekInstance().minTouchSize;
	}

	@Override
	public int getViewHeight(Context context) {
		// Two-thirds of the screen height, dividing first; e.g. 1000 gives 333 * 2 = 666.
		return AppEnv.peekInstance().screenHeight / 3 * 2;
	}

	@Override
	public View onCreateView(Context context) {
		// The view is built once and reused, so later calls return the same instance and keep the
		// settings already applied to it.
		if(this.headerView == null) {
			this.headerView = new RefreshLayout(context);
		}

		return this.headerView;
	}

	@Override
	public void onForceRefresh() {
		if(this.headerView != null) {
			this.headerView.showForcedRefresh();
		}

	}

	@Override
	public void onRefresh() {
		if(this.headerView != null) {
			this.headerView.showRefreshing();
		}

	}

	@Override
	public void onRelease() {
		if(this.headerView != null) {
			this.headerView.resetToNormal();
		}

	}

	@Override
	public void onScrollY(int y) {
		if(this.headerView != null) {
			this.headerView.onScrollY2(y);
		}

	}

	@Override
	public void onSetRefreshInfo(UZModuleContext moduleContext) {
		if(this.headerView != null) {
			// The cast requires the module context to be a NodeEvent; any other type throws a
			// ClassCastException.
			this.headerView.applyRefreshInfo((NodeEvent)moduleContext);
		}

	}

	@Override
	public void onSetVisibility(int visibility) {
		if(this.headerView != null) {
			this.headerView.setVisibility(visibility);
		}

	}

	@Override
	public void onStateChange(int state) {
		if(this.headerView != null) {
			this.headerView.updateState(state);
		}

	}

	/**
	 * Header view: an outer layout carrying the background color holds a container with 5 dp
	 * padding pinned to its bottom. Inside the container are a centered text column (title and a
	 * hidden date) and, to its left, a 35 dp box that stacks the arrow over a hidden 25 dp
	 * spinner.
	 */
	class RefreshLayout extends RelativeLayout {
		/**
		 * Fixed id of the text column, needed so the arrow box can be placed LEFT_OF it.
		 */
		final int contentId = 273;
		private int titleColor = -9600871;
		private int bgColor = -4461415;
		private ImageView arrowView;
		private ProgressBar progressBar;
		private TextView titleView;
		private TextView dateView;
		private RotateAnimation rotateForward;
		private RotateAnimation rotateBackward;
		/**
		 * The title texts start from the locale strings and can be replaced through
		 * applyRefreshInfo.
		 */
		private String normalText;
		private String releaseText;
		private String loadingText;
		private boolean dateVisible;
		/**
		 * Date text supplied by the module; when it is null, a last-update line with the current
		 * time is built instead.
		 */
		private String customDate;

		RefreshLayout(Context context) {
			super(context);
			this.normalText = LocaleStrings.pullToRefresh;
			this.releaseText = LocaleStrings.releaseToRefresh;
			this.loadingText = LocaleStrings.refreshing;
			this.setFocusable(false);
			this.setBackgroundColor(this.bgColor);
			RelativeLayout containerLayout = new RelativeLayout(context);
			containerLayout.setFocusable(false);
			int containerLp = UZCoreUtil.dipToPix(5);
			containerLayout.setPadding(containerLp, containerLp, containerLp, containerLp);
			LayoutParams textLayout = LayoutUtils.newRelativeParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Keeps the content at the bottom of the tall header.
			textLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			containerLayout.setLayoutParams(textLayout);
			this.addView(containerLayout);
			LinearLayout bodyLayout = new LinearLayout(context);
			bodyLayout.setOrientation(LinearLayout.VERTICAL);
			bodyLayout.setId(contentId);
			bodyLayout.setGravity(Gravity.CENTER);
			LayoutParams lp = LayoutUtils.newRelativeParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			bodyLayout.setLayoutParams(lp);
			containerLayout.addView(bodyLayout);
			this.titleView = new TextView(context);
			this.titleView.setLayoutParams(LayoutUtils.newLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			this.titleView.setTextColor(this.titleColor);
			this.titleView.setText(this.normalText);
			FontRegistry.setTextSize(this.titleView, 15.0F, false);
			bodyLayout.addView(this.titleView);
			this.dateView = new TextView(context);
			this.dateView.setLayoutParams(LayoutUtils.newLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			this.dateView.setTextColor(this.titleColor);
			FontRegistry.setTextSize(this.dateView, 12.0F, false);
			this.dateView.setVisibility(GONE);
			bodyLayout.addView(this.dateView);
			RelativeLayout progressLayout = new RelativeLayout(context);
			int arrowLp = UZCoreUtil.dipToPix(35);
			LayoutParams arrowContainerLp = LayoutUtils.newRelativeParams(arrowLp, arrowLp);
			arrowContainerLp.rightMargin = UZCoreUtil.dipToPix(10);
			// Places the arrow left of the text column.
			arrowContainerLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			arrowContainerLp.addRule(RelativeLayout.LEFT_OF, contentId);
			progressLayout.setLayoutParams(arrowContainerLp);
			containerLayout.addView(progressLayout);
			this.progressBar = new ProgressBar(context);
			this.progressBar.setIndeterminate(true);
			int progressLp = UZCoreUtil.dipToPix(25);
			LayoutParams progressParams = LayoutUtils.newRelativeParams(progressLp, progressLp);
			progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			this.progressBar.setLayoutParams(progressParams);
			this.progressBar.setVisibility(GONE);
			progressLayout.addView(this.progressBar);
			this.arrowView = new ImageView(context);
			LayoutParams imageParams = LayoutUtils.newWrapParams();
			imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			this.arrowView.setLayoutParams(imageParams);
			progressLayout.addView(this.arrowView);
			// A pivot at half the arrow's own size rotates around its center; fill-after keeps the
			// final angle.
			this.rotateForward = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			this.rotateForward.setInterpolator(new AccelerateInterpolator());
			this.rotateForward.setDuration(250L);
			this.rotateForward.setFillAfter(true);
			this.rotateBackward = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
			this.rotateBackward.setInterpolator(new AccelerateInterpolator());
			this.rotateBackward.setDuration(250L);
			this.rotateBackward.setFillAfter(true);
		}

		/**
		 * A path that yields no bitmap passes null on, so applyArrowDrawable falls back to the
		 * default arrow.
		 */
		private void loadArrowImage(String imagePath) {
			Bitmap bitmap = ImageLoader.loadBitmap(imagePath);
			Drawable imageDrawable = null;
			if(bitmap != null) {
				imageDrawable = new DensityBitmapDrawable(this.getResources(), bitmap);
			}

			this.applyArrowDrawable((Drawable)imageDrawable);
		}

		private void setNormalText(String text) {
			this.normalText = text;
			this.showNormalText();
		}

		/**
		 * Clears any running rotation first so the new one starts from its own start angle. State
		 * 0 turns the arrow back upright, state 1 turns it to -180°, and any other state only
		 * clears.
		 */
		private void animateArrow(int state) {
			this.arrowView.clearAnimation();
			switch(state) {
			case 0:
				this.arrowView.startAnimation(this.rotateBackward);
				break;
			case 1:
				this.arrowView.startAnimation(this.rotateForward);
			}

		}

		/**
		 * Hiding also clears the animation, which drops the kept end angle, so the arrow shows
		 * unrotated when next made visible.
		 */
		private void setArrowVisibility(int visibility) {
			this.arrowView.setVisibility(visibility);
			if(visibility == GONE) {
				this.arrowView.clearAnimation();
			}

		}

		private void setProgressVisibility(int visibility) {
			this.progressBar.setVisibility(visibility);
		}

		private void setTextColor(int color) {
			this.titleView.setTextColor(color);
			this.dateView.setTextColor(color);
		}

		private void setTitleVisibility(int visibility) {
			this.titleView.setVisibility(visibility);
		}

		private void setReleaseText(String text) {
			this.releaseText = text;
			this.showReleaseText();
		}

		private void showReleaseText() {
			this.titleView.setText(this.releaseText);
			this.titleView.setVisibility(View.VISIBLE);
		}

		private void showLoadingText() {
			this.titleView.setVisibility(View.VISIBLE);
			this.titleView.setText(this.loadingText);
		}

		public void onScrollY2(int y) {
		}

		/**
		 * State 1 shows the release text and turns the arrow; any other state shows the pull text
		 * and turns it back. The spinner is hidden in both cases.
		 */
		public void updateState(int state) {
			if(state == 1) {
				this.setArrowVisibility(View.VISIBLE);
				this.setProgressVisibility(View.GONE);
				this.showReleaseText();
				this.animateArrow(1);
			} else {
				this.setArrowVisibility(View.VISIBLE);
				this.setProgressVisibility(View.GONE);
				this.showNormalText();
				this.animateArrow(0);
			}

		}

		/**
		 * Rewrites the date only while the date line is shown; without a custom date it stamps the
		 * current time, so each reset shows a fresh time.
		 */
		private void refreshDateText() {
			if(this.dateVisible) {
				String updateText = this.customDate;
				if(updateText == null) {
					updateText = LocaleStrings.lastUpdate + ": " + UZCoreUtil.formatDate(System.currentTimeMillis());
				}

				this.dateView.setText(updateText);
			}

		}

		private void showNormalText() {
			this.titleView.setText(this.normalText);
			this.titleView.setVisibility(View.VISIBLE);
		}

		/**
		 * With no drawable given, the default pull arrow from resources is used; if that is also
		 * null, the current image stays.
		 */
		private void applyArrowDrawable(Drawable drawable) {
			if(drawable == null) {
				drawable = ResourceHelper.getPullArrowDrawable(this.getContext());
			}

			if(drawable != null) {
				this.arrowView.setImageDrawable((Drawable)drawable);
			}

		}

		private void setDate(String dateSource) {
			this.customDate = dateSource;
		}

		private void setLoadingText(String text) {
			this.loadingText = text;
			this.showLoadingText();
		}

		/**
		 * Unlike updateState this does not animate; refreshing the date here picks up a custom
		 * date that was set while the line was already visible.
		 */
		public void resetToNormal() {
			this.setArrowVisibility(View.VISIBLE);
			this.setProgressVisibility(View.GONE);
			this.refreshDateText();
			this.showNormalText();
		}

		/**
		 * Acts only when the flag changes, so a new custom date on a line that is already visible
		 * waits for refreshDateText.
		 */
		private void setDateVisible(boolean visible) {
			if(this.dateVisible != visible) {
				this.dateVisible = visible;
				String text;
				if(this.dateVisible) {
					text = this.customDate;
					if(text == null) {
						text = LocaleStrings.lastUpdate + ": " + UZCoreUtil.formatDate(System.currentTimeMillis());
					}

					this.dateView.setText(text);
					this.dateView.setVisibility(View.VISIBLE);
				} else {
					this.dateView.setVisibility(View.GONE);
				}

			}
		}

		/**
		 * Hiding the arrow through setArrowVisibility also cancels its rotation before the spinner
		 * takes its place.
		 */
		public void showRefreshing() {
			this.setArrowVisibility(View.GONE);
			this.setProgressVisibility(View.VISIBLE);
			this.setTitleVisibility(View.VISIBLE);
			this.showLoadingText();
		}

		/**
		 * Shows the date line and the header, and resets the arrow to the default drawable,
		 * replacing any custom arrow image.
		 */
		public void showForcedRefresh() {
			this.setDateVisible(true);
			this.setVisibility(View.VISIBLE);
			this.applyArrowDrawable((Drawable)null);
		}

		/**
		 * Each text setter also shows its own text, so the pull text is set last to leave it on
		 * screen. The date is stored before the visibility switch so that a newly shown line uses
		 * it.
		 */
		public void applyRefreshInfo(NodeEvent event) {
			this.setTextColor(event.textColor);
			this.setBackgroundColor(event.backgroundColor);
			this.setReleaseText(event.releaseText);
			this.setLoadingText(event.loadingText);
			this.setDate(event.updateTime);
			this.setDateVisible(event.showTime);
			this.setNormalText(event.pullText);
			this.loadArrowImage(event.arrowImage);
		}
	}
}
