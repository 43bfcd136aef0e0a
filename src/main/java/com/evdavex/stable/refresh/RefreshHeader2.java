/*
 * Presents a pull-to-refresh header. A full-size inner RelativeLayout holds a text column with a
 * title and a last-updated line, and to its left an arrow and an indeterminate spinner, all pinned
 * to the bottom edge. Each refresh callback first runs the base class behaviour and then forwards
 * to the inner content. The content swaps the title text, flips the arrow with a quarter-second
 * rotation, or trades the arrow for the spinner. RefreshLayout creates this header by default and
 * drives these callbacks as the pull offset crosses its threshold, when a refresh starts and when
 * it is released.
 */
package com.evdavex.stable.refresh;

import android.content.Context;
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
import com.evdavex.stable.context.LocaleStrings;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.res.ResourceLoader;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.textstyle.StyleResolver;
import com.evdavex.stable.textstyle.TextStyler;
import com.evdavex.stable.util.DateUtil;

public class RefreshHeader2 extends RefreshHeaderView {

  /**
   * Child that fills this header; every callback below ends in a call on it.
   */
  private HeaderContent content;

  public RefreshHeader2(ModuleContext context) {
    super(context);
    content = new HeaderContent(context.getContext());
    // Match-parent in both directions, so the bottom-aligned row inside is the first part
    // uncovered when RefreshLayout scrolls the header into view from above.
    addView(content, new FlexContainer.FlexLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  @Override
  public void onPullDistance(int v) {
    super.onPullDistance(v);
    content.onPullProgress(v);
  }

  @Override
  public void onStateChanged(int state) {
    super.onStateChanged(state);
    // RefreshLayout passes 1 once the pull goes past its threshold and 0 when it falls back; the
    // content treats every value other than 1 as idle.
    content.setState(state);
  }

  @Override
  public void onForceRefresh() {
    super.onForceRefresh();
    // Sent when RefreshLayout starts a refresh programmatically; the content re-shows its time
    // line, makes itself visible and reloads the default arrow.
    content.showHeader();
  }

  @Override
  public void onRefreshing() {
    super.onRefreshing();
    // The spinner replaces the arrow while the refresh runs.
    content.showRefreshingState();
  }

  @Override
  public void onRelease() {
    super.onRelease();
    // Back to the arrow and idle title, with a rebuilt time text.
    content.showIdleState();
  }


  /**
   * Colours the inner content, which covers the whole header, so this sets the visible header
   * background; RefreshLayout also stores the value for a header it creates later.
   */
  public final void setHeaderColor(int color) {
    content.setBackgroundColor(color);
  }

  class HeaderContent extends RelativeLayout {
    /**
     * Id given to the text column so the arrow box can be placed LEFT_OF it; it only has to be
     * unique among the container's children.
     */
    final int layoutId = 273;

    /**
     * Turns the arrow from -180 degrees back to 0; fill-after keeps the end angle once the
     * animation stops.
     */
    private RotateAnimation rotateDown;

    /**
     * Turns the arrow from 0 to -180 degrees and, with fill-after, leaves it there while the pull
     * stays past the threshold.
     */
    private RotateAnimation rotateUp;

    private TextView titleView;

    private TextView timeView;

    private ProgressBar progressBar;

    private ImageView arrowView;

    /**
     * Shared by the title and time lines, and set once in the constructor before either view
     * exists.
     */
    private int textColor;

    private int backgroundColor;

    /**
     * Label texts are read from LocaleStrings once, when the content is built.
     */
    private String idleText;

    private String releaseText;

    private String refreshingText;

    /**
     * Starts false so the constructor's setTimeShown(true) passes its change check and fills the
     * time line.
     */
    private boolean timeVisible;

    /**
     * When null, each time text is built from the current clock instead.
     */
    private String lastUpdated;

    HeaderContent(Context context) {
      super(context);
      this.textColor = -9600871;
      this.backgroundColor = ColorParser.DEFAULT_BACKGROUND_COLOR;
      this.idleText = LocaleStrings.pullToRefresh;
      this.releaseText = LocaleStrings.releaseToRefresh;
      this.refreshingText = LocaleStrings.refreshing;
      // Neither the content nor its container takes focus, so key navigation passes over the
      // header.
      setFocusable(false);
      setBackgroundColor(this.backgroundColor);
      RelativeLayout container = new RelativeLayout(context);
      container.setFocusable(false);
      // Every size here goes through StyleResolver.fontIdToPx rather than raw pixels.
      int padding = StyleResolver.fontIdToPx(5);
      container.setPadding(padding, padding, padding, padding);
      RelativeLayout.LayoutParams containerParams =
          new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      // The content stays at the bottom edge while the header is pulled taller.
      containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      container.setLayoutParams(containerParams);
      addView(container);
      LinearLayout textLayout = new LinearLayout(context);
      textLayout.setOrientation(LinearLayout.VERTICAL);
      // Must be set before the arrow box's LEFT_OF rule refers to it.
      textLayout.setId(layoutId);
      textLayout.setGravity(Gravity.CENTER);
      RelativeLayout.LayoutParams textParams =
          new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      textParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      textLayout.setLayoutParams(textParams);
      container.addView(textLayout);
      this.titleView = new TextView(context);
      this.titleView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      this.titleView.setTextColor(this.textColor);
      this.titleView.setText(this.idleText);
      // Title size is applied via TextStyler; the time line below gets a smaller size.
      TextStyler.applySizeUnit(this.titleView, 16f, false);
      textLayout.addView(this.titleView);
      this.timeView = new TextView(context);
      this.timeView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      this.timeView.setTextColor(this.textColor);
      TextStyler.applySizeUnit(this.timeView, 12.8f, false);
      // Hidden first; setTimeShown(true) just below fills the text and shows it, which works only
      // because timeVisible is still false.
      this.timeView.setVisibility(View.GONE);
      setTimeShown(true);
      textLayout.addView(this.timeView);
      // Arrow and progress indicator sit to the left of the text block (id 273)
      RelativeLayout arrowLayout = new RelativeLayout(context);
      // Square box holding the arrow and spinner at its center; because the box has a fixed size,
      // swapping their visibility never shifts the text column.
      int arrowSize = StyleResolver.fontIdToPx(35);
      RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(arrowSize, arrowSize);
      arrowParams.rightMargin = StyleResolver.fontIdToPx(10);
      arrowParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      // Relies on textLayout carrying layoutId and living in the same container.
      arrowParams.addRule(RelativeLayout.LEFT_OF, layoutId);
      arrowLayout.setLayoutParams(arrowParams);
      container.addView(arrowLayout);
      this.progressBar = new ProgressBar(context);
      this.progressBar.setIndeterminate(true);
      int progressSize = StyleResolver.fontIdToPx(25);
      RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(progressSize, progressSize);
      progressParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      this.progressBar.setLayoutParams(progressParams);
      this.progressBar.setVisibility(View.GONE);
      arrowLayout.addView(this.progressBar);
      this.arrowView = new ImageView(context);
      RelativeLayout.LayoutParams imageParams =
          new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
      this.arrowView.setLayoutParams(imageParams);
      // Null asks for the default arrow from ResourceLoader.
      setArrowDrawable((Drawable) null);
      arrowLayout.addView(this.arrowView);
      // Both animations spin the arrow about its own center.
      this.rotateUp = new RotateAnimation(0.0F, -180.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      this.rotateUp.setInterpolator(new AccelerateInterpolator());
      this.rotateUp.setDuration(250L);
      this.rotateUp.setFillAfter(true);
      this.rotateDown = new RotateAnimation(-180.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      this.rotateDown.setInterpolator(new AccelerateInterpolator());
      this.rotateDown.setDuration(250L);
      this.rotateDown.setFillAfter(true);
    }

    /**
     * A null argument falls back to ResourceLoader's arrow; if that is also null, the current
     * image is left untouched.
     */
    private void setArrowDrawable(Drawable drawable) {
      if (drawable == null) {
        drawable = ResourceLoader.getArrowDrawable(getContext());
      }

      if (drawable != null) {
        this.arrowView.setImageDrawable(drawable);
      }
    }

    /**
     * Clears any running or filled rotation first. Then state 0 starts rotateDown and 1 starts
     * rotateUp; any other value only clears, leaving the arrow unrotated.
     */
    private void animateArrow(int state) {
      this.arrowView.clearAnimation();

      switch (state) {
        case 0:
          this.arrowView.startAnimation(this.rotateDown);
          break;
        case 1:
          this.arrowView.startAnimation(this.rotateUp);
          break;
      }

    }

    /**
     * Hiding the arrow also drops its fill-after rotation.
     */
    private void setArrowVisibility(int visibility) {
      this.arrowView.setVisibility(visibility);
      if (visibility == View.GONE) {
        this.arrowView.clearAnimation();
      }

    }

    private void setProgressVisibility(int visibility) {
      this.progressBar.setVisibility(visibility);
    }

    private void setTitleVisibility(int visibility) {
      this.titleView.setVisibility(visibility);
    }

    private void showReleaseText() {
      this.titleView.setText(this.releaseText);
      this.titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Both branches show the arrow, hide the spinner and replay a rotation, so a repeated call
     * with the same state replays the same turn. Example: 1 turns the arrow from 0 to -180 and
     * shows the release text; 0 turns it from -180 to 0 and shows the idle text.
     */
    public void setState(int state) {
      if (state == 1) {
        setArrowVisibility(View.VISIBLE);
        setProgressVisibility(View.GONE);
        showReleaseText();
        animateArrow(1);
      } else {
        setArrowVisibility(View.VISIBLE);
        setProgressVisibility(View.GONE);
        showIdleText();
        animateArrow(0);
      }

    }


    public void onPullProgress(int v) {
    }

    private void showIdleText() {
      this.titleView.setText(this.idleText);
      this.titleView.setVisibility(View.VISIBLE);
    }

    private void showRefreshingText() {
      this.titleView.setVisibility(View.VISIBLE);
      this.titleView.setText(this.refreshingText);
    }

    /**
     * Only rewrites the text while the time line is shown; visibility is left to setTimeShown.
     */
    private void updateTimeText() {
      if (this.timeVisible) {
        String timeText = this.lastUpdated;
        if (timeText == null) {
          timeText =
              LocaleStrings.lastUpdate + ": " + formatTime(System.currentTimeMillis());
        }

        this.timeView.setText(timeText);
      }

    }

    /**
     * Does nothing when the flag already matches; otherwise showing fills the text before making
     * it visible, and hiding just sets GONE.
     */
    private void setTimeShown(boolean shown) {
      if (this.timeVisible != shown) {
        this.timeVisible = shown;
        if (shown) {
          String timeText = this.lastUpdated;
          if (timeText == null) {
            timeText = LocaleStrings.lastUpdate + ": " + formatTime(System.currentTimeMillis());
          }

          this.timeView.setText(timeText);
          this.timeView.setVisibility(View.VISIBLE);
        } else {
          this.timeView.setVisibility(View.GONE);
        }
      }

    }

    /**
     * Called on release; the time text is rebuilt, so while lastUpdated is null it reads the
     * current clock.
     */
    public void showIdleState() {
      setArrowVisibility(View.VISIBLE);
      setProgressVisibility(View.GONE);
      updateTimeText();
      showIdleText();
    }

    /**
     * The arrow goes GONE, which also drops its rotation, and the spinner takes its place.
     */
    public void showRefreshingState() {
      setArrowVisibility(View.GONE);
      setProgressVisibility(View.VISIBLE);
      setTitleVisibility(View.VISIBLE);
      showRefreshingText();
    }

    /**
     * Sets this content itself to VISIBLE, not only its children.
     */
    public void showHeader() {
      setTimeShown(true);
      setVisibility(View.VISIBLE);
      setArrowDrawable((Drawable) null);
    }
  }

  /**
   * Any exception from DateUtil is printed and turned into an empty string, so the time line then
   * shows only the label and colon.
   */
  public static String formatTime(long time) {
    String result;
    try {
      result = DateUtil.formatDateTime(time);
    } catch (Exception e) {
      e.printStackTrace();
      result = "";
    }

    return result;
  }
}
