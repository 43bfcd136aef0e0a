package com.evdavex.stable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Test help for a page opened with NativePageRun: the window laid out at a phone's size, frames
 * drawn as time passes (scrollers and animations run in them), finger drags.
 */
public final class NativePageInput {
  private NativePageInput() {
  }

  /** Lays the page's window out at 320x480. */
  public static void layout(NativePageRun page) {
    View decor = page.activity.getWindow().getDecorView();
    decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
    decor.layout(0, 0, 320, 480);
    ShadowLooper.idleMainLooper();
  }

  /** Lets ms pass in frames of 16 ms, the window drawn in each. */
  public static void frames(NativePageRun page, int ms) {
    View decor = page.activity.getWindow().getDecorView();
    Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
    for (int t = 0; t < ms; t += 16) {
      ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
      decor.draw(canvas);
    }
  }

  /** A finger put on the view at (x, y), moved by (dx, dy) in ten steps of 16 ms, then lifted or held. */
  public static void drag(View view, float x, float y, float dx, float dy, boolean lift) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    for (int i = 1; i <= 10; i++) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
    }
    if (lift) {
      view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
    ShadowLooper.idleMainLooper();
  }
}
