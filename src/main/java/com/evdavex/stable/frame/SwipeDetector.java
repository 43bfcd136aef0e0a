/*
 * Watches a stream of touch events, following the centroid of all pointers and feeding a velocity
 * tracker, and reports a short tap or a fast swipe through the two abstract callbacks. A gesture
 * starts as a possible tap. Moving the centroid past the touch slop makes it a possible swipe,
 * which is classified on ACTION_UP or ACTION_CANCEL from the release velocity. The tracker is
 * obtained lazily and recycled after each swipe check, so the next event obtains a fresh one.
 */
package com.evdavex.stable.frame;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public abstract class SwipeDetector {
  private VelocityTracker velocityTracker;
  private float lastX;
  private float lastY;
  private float downX;
  private float downY;
  /**
   * Divisor applied to the pixel-per-second velocities before they are compared with the 1000
   * threshold.
   */
  private float velocityScale;
  /**
   * Squared so the slop test needs no square root.
   */
  private int touchSlopSq;
  private boolean tracking;

  public SwipeDetector(int touchSlop, float scale) {
    this.velocityScale = scale;
    this.touchSlopSq = touchSlop * touchSlop;
  }

  private void resetTracking() {
    tracking = false;
  }

  public boolean onTouchEvent(MotionEvent event) {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
    velocityTracker.addMovement(event);
    float centerX, centerY;
    final int action = event.getAction() & MotionEvent.ACTION_MASK;

    final boolean pointerUp = action == MotionEvent.ACTION_POINTER_UP;
    // On a pointer-up the lifted pointer is left out of the centroid, and div drops by one so the
    // average covers only the pointers that remain.
    final int skipIndex = pointerUp ? event.getActionIndex() : -1;

    float sumX = 0, sumY = 0;
    final int count = event.getPointerCount();
    for (int i = 0; i < count; i++) {
      if (skipIndex == i) continue;
      sumX += event.getX(i);
      sumY += event.getY(i);
    }
    final int div = pointerUp ? count - 1 : count;
    centerX = sumX / div;
    centerY = sumY / div;

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        lastX = centerX;
        downX = centerX;
        lastY = centerY;
        downY = centerY;
        tracking = true;
        break;

      case MotionEvent.ACTION_MOVE:
        float dx = lastX - centerX;
        float dy = lastY - centerY;
        if (tracking) {
          int ddx = (int) (centerX - downX);
          int ddy = (int) (centerY - downY);
          // E.g. a slop of 8 gives 64; a move of (6, 6) squares to 72, which ends the tap
          // candidate.
          if (ddx * ddx + ddy * ddy > touchSlopSq) {
            tracking = false;
            lastX = centerX;
            lastY = centerY;
            break;
          }
        } else if (Math.abs(dx) >= 1.0F || Math.abs(dy) >= 1.0F) {
          lastX = centerX;
          lastY = centerY;
          break;
        }
        break;

      // A new finger moves the anchor to the new centroid and cancels any tap.
      case MotionEvent.ACTION_POINTER_DOWN:
        lastX = centerX;
        downX = centerX;
        lastY = centerY;
        downY = centerY;
        resetTracking();
        break;
      case MotionEvent.ACTION_POINTER_UP:
        lastX = centerX;
        downX = centerX;
        lastY = centerY;
        downY = centerY;
        break;

      case MotionEvent.ACTION_CANCEL:
        detectSwipe();
        break;
      case MotionEvent.ACTION_UP: {

        // Still inside the slop, so this is a tap only if released within the tap timeout;
        // otherwise no callback fires.
        if (tracking) {
          checkTap(event);
        } else {
          detectSwipe();
        }

        break;
      }
    }
    // Always returns false, so the events are never consumed.
    return false;
  }

  private void checkTap(MotionEvent event) {
    int duration = ViewConfiguration.getTapTimeout();
    if (event.getEventTime() - event.getDownTime() <= duration) {
      onTap();
    }
  }

  private void detectSwipe() {
    final VelocityTracker velocityTracker = this.velocityTracker;
    // A unit of 1000 gives velocities in pixels per second.
    velocityTracker.computeCurrentVelocity(1000);
    final int velocityX = (int) (velocityTracker.getXVelocity() / velocityScale);
    final int velocityY = (int) (velocityTracker.getYVelocity() / velocityScale);

    if (this.velocityTracker != null) {
      this.velocityTracker.recycle();
      this.velocityTracker = null;
    }
    final int absY = velocityY < 0 ? -velocityY : velocityY;
    final int absX = velocityX < 0 ? -velocityX : velocityX;
    // The faster axis decides the direction; e.g. with a scale of 1, vx 1500 and vy -400 report
    // "swiperight". If no scaled component exceeds 1000 in size on the faster axis, or both are
    // equal, nothing is reported.
    if (velocityX > 1000 && absX > absY) {
      onSwipe("swiperight");
      return;
    }

    if (velocityX < -1000 && absX > absY) {
      onSwipe("swipeleft");
      return;
    }

    if (velocityY > 1000 && absY > absX) {
      onSwipe("swipedown");
      return;
    }

    if (velocityY < -1000 && absY > absX) {
      onSwipe("swipeup");
      return;
    }

  }

  public abstract void onSwipe(String direction);

  public abstract void onTap();

}
