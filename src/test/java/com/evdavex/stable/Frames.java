package com.evdavex.stable;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The host's display: lets the main looper run in frames of 16 ms and draws the activity's window
 * after each one, as a device's screen does: view animations (the splash screen's exit among
 * them) run as the framework runs them, advancing while their view is drawn, at the window's
 * drawing time (View.AttachInfo.mDrawingTime, which the display's frame sets and no API does),
 * and ending with the view's onAnimationEnd. Robolectric's own stand-in for them is off meanwhile.
 */
public final class Frames {
    public static final long FRAME_MS = 16;

    private Frames() {
    }

    /**
     * Sets the activity up (created, started, resumed) with view animations as a device runs them,
     * so that one it starts meanwhile (the splash screen's exit) runs in the frames that follow.
     */
    public static <T extends Activity> T setup(ActivityController<T> controller) {
        ShadowView.setUseRealViewAnimations(true);
        try {
            return controller.setup().get();
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** Runs the main looper for the given time, one drawn frame after the other. */
    public static void run(Activity activity, long ms) {
        run(activity, ms, null);
    }

    /**
     * Runs the action (what a user or a page does) before the first frame, so that the animations
     * it starts run as on a device, then the main looper for the given time.
     */
    public static void run(Activity activity, long ms, Runnable action) {
        View root = activity.getWindow().getDecorView();
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        Bitmap bitmap = null;
        ShadowView.setUseRealViewAnimations(true);
        try {
            if (action != null) {
                action.run();
            }
            for (long t = 0; t < ms; t += FRAME_MS) {
                looper.idleFor(Duration.ofMillis(FRAME_MS));
                int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
                if (bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h) {
                    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                }
                setDrawingTime(root, SystemClock.uptimeMillis());
                root.draw(new Canvas(bitmap));
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    private static void setDrawingTime(View root, long time) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            if (info != null) {
                Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                drawingTime.setAccessible(true);
                drawingTime.setLong(info, time);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
