/*
 * A loading box centered over its parent: a translucent rounded panel holding a spinner, an
 * optional title and an optional message. The constructor builds the fixed view tree, and setTexts
 * toggles the two labels. setAnimationStyle builds the enter and exit animations that show and
 * hide play, so it has to run before either of them. hide sets pendingHide and starts the exit
 * animation. onAnimationEnd then makes the view invisible and removes it from its parent through
 * detach, either posted to the main thread or run directly.
 */
package com.evdavex.stable.animation2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavex.stable.images.FontRegistry;
import com.evdavex.stable.prefs.MainThread;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.compat.LayoutUtils;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class LoadingView extends RelativeLayout {
  private ProgressBar progressBar;
  private LinearLayout container;
  private TextView titleView;
  private TextView messageView;
  private Animation showAnimation;
  private Animation hideAnimation;
  /**
   * True only between hide starting the exit animation and detach. It tells onAnimationEnd whether
   * the animation that just ended was the exit one.
   */
  private boolean pendingHide;

  public LoadingView(Context context) {
    super(context);
    container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    int dip = UZCoreUtil.dipToPix(140);
    RelativeLayout.LayoutParams lp = LayoutUtils.newRelativeParams(dip, dip);
    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    container.setLayoutParams(lp);
    this.addView(container);
    // Both gradient stops are the same semi-transparent black, so the panel is a flat tinted fill
    // with rounded corners.
    GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xb4000000, 0xb4000000});
    bg.setCornerRadius(10.0f);
    container.setBackground(bg);
    int paddingSize = UZCoreUtil.dipToPix(20);
    container.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
    progressBar = new ProgressBar(context);
    progressBar.setIndeterminate(true);
    dip = UZCoreUtil.dipToPix(40);
    LinearLayout.LayoutParams llp = LayoutUtils.newLinearParams(dip, dip);
    llp.gravity = Gravity.CENTER;
    // Each child gets weight 1. The 140 dip panel leaves 100 dip of height inside its 20 dip
    // padding, and the spinner and any visible labels share that height by weight.
    llp.weight = 1;
    llp.bottomMargin = UZCoreUtil.dipToPix(5);
    progressBar.setLayoutParams(llp);
    progressBar.setMinimumHeight(10);
    container.addView(progressBar);

    titleView = new TextView(context);
    titleView.setTextColor(Color.WHITE);
    FontRegistry.setTextSize(titleView, 17, false);
    titleView.setVisibility(View.GONE);
    titleView.setGravity(Gravity.CENTER);
    titleView.setSingleLine(true);
    titleView.setEllipsize(TextUtils.TruncateAt.END);
    llp = LayoutUtils.newLinearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    llp.topMargin = UZCoreUtil.dipToPix(5);
    llp.weight = 1;
    titleView.setLayoutParams(llp);
    container.addView(titleView);

    messageView = new TextView(context);
    llp = LayoutUtils.newLinearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    llp.topMargin = UZCoreUtil.dipToPix(5);
    llp.weight = 1;
    messageView.setLayoutParams(llp);
    messageView.setTextColor(Color.WHITE);

    FontRegistry.setTextSize(messageView, 14, false);
    messageView.setGravity(Gravity.CENTER);
    messageView.setSingleLine(true);
    messageView.setEllipsize(TextUtils.TruncateAt.END);
    container.addView(messageView);
  }

  /**
   * Clears any running animation before removing the view. It resets pendingHide even when the
   * view is already detached, so a later onAnimationEnd does not try to hide it again.
   */
  private void detach() {
    ViewGroup parent = (ViewGroup) getParent();
    if (parent != null) {
      clearAnimation();
      parent.removeView(this);
    }
    pendingHide = false;
  }

  public void show() {
    // Cancels a pending hide, so when any animation ends after this call, onAnimationEnd leaves
    // the view in place.
    pendingHide = false;
    bringToFront();
    this.setVisibility(View.VISIBLE);
    startAnimation(showAnimation);
  }
  public void showProgress() {
    progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  protected void onAnimationEnd() {
    super.onAnimationEnd();
    // Acts only after hide; without this check, the end of the show animation would also remove
    // the view.
    if (pendingHide) {
      this.setVisibility(View.INVISIBLE);
      // When postToMain returns false, the removal runs here instead, so the view still gets
      // detached.
      if (!MainThread.postToMain(hideRunnable)) {
        detach();
      }
    }
  }

  public void setTexts(String title, String msg) {
    // An empty or null text hides its label with GONE, so the label takes no space in the panel. A
    // non-empty text is set and its label made visible.
    if (!StringUtils.isEmpty(title)) {
      titleView.setText(title);
      if (!titleView.isShown()) {
        titleView.setVisibility(View.VISIBLE);
      }
    } else {
      titleView.setVisibility(View.GONE);
    }
    if (!StringUtils.isEmpty(msg)) {
      messageView.setText(msg);
      if (!messageView.isShown()) {
        messageView.setVisibility(View.VISIBLE);
      }
    } else {
      messageView.setVisibility(View.GONE);
    }
  }

  public void setTouchEnabled(boolean touchEnabled) {
    if (touchEnabled) {
      this.setClickable(true);
    } else {
      this.setClickable(false);
    }
  }

  public void hide() {
    // A view that is not attached has nothing to remove.
    if (this.getParent() == null) {
      return;
    }
    // A view that is not on screen has nothing to animate, so it is removed at once, without the
    // exit animation.
    if (!isShown()) {
      setVisibility(INVISIBLE);
      detach();
      return;
    }
    pendingHide = true;
    startAnimation(hideAnimation);
  }

  public void setAnimationStyle(int animationStyle) {
    // Style 2 is a plain fade. Any other value combines a scale around the center with a partial
    // fade; for example, the show set grows from 1.5 to 1.0 scale while alpha goes from 0.5 to
    // 1.0.
    if (2 == animationStyle) {
      showAnimation = new AlphaAnimation(0, 1);
      hideAnimation = new AlphaAnimation(1, 0);
    } else {
      showAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
      hideAnimation = new ScaleAnimation(1.0f, 0.4f, 1.0f, 0.4f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
      AlphaAnimation showAlpha = new AlphaAnimation(0.5f, 1.0f);
      AlphaAnimation hideAlpha = new AlphaAnimation(1.0f, 0.5f);

      AnimationSet showSet = new AnimationSet(true);
      AnimationSet hideSet = new AnimationSet(true);
      showSet.addAnimation(showAlpha);
      showSet.addAnimation(showAnimation);
      hideSet.addAnimation(hideAlpha);
      hideSet.addAnimation(hideAnimation);

      showAnimation = showSet;
      hideAnimation = hideSet;
    }
    // Set after the branch, so both styles run for 250 ms; for the scale style, the duration
    // applies to the whole set.
    showAnimation.setDuration(250);
    hideAnimation.setDuration(250);
  }

  /**
   * Held as a field, so the same Runnable is posted each time onAnimationEnd defers the removal.
   */
  private Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      detach();
    }
  };
}
