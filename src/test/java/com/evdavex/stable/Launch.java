package com.evdavex.stable;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start: runs the launcher activity in its host (Robolectric), lets the main looper
 * run in display frames for a few seconds (see {@link Frames}), prints what the window shows and
 * saves a screenshot to target/screenshot.png (and target/screenshot-splash.png of the first frame,
 * target/screenshot-dialog.png of a dialog that shows).
 * Not a test: run it with `mvn -q test-compile exec:exec`.
 */
public class Launch {
    static final String ENTRANCE = "com.uzmap.pkg.EntranceActivity";

    public static void main(String[] args) {
        try {
            Class.forName(ENTRANCE);
        } catch (ClassNotFoundException e) {
            System.err.println("The launcher activity " + ENTRANCE + " is not in the build yet.");
            System.exit(1);
        }
        Result result = new JUnitCore().run(Show.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Show {
        @Test
        @SuppressWarnings("unchecked")
        public void show() throws Exception {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(ENTRANCE);
            Activity activity = Frames.setup(Robolectric.buildActivity(type));
            Frames.run(activity, Frames.FRAME_MS);
            save(activity.getWindow().getDecorView(), new File("target/screenshot-splash.png"));
            Frames.run(activity, 10000);
            View root = activity.getWindow().getDecorView();
            System.out.println("Window of " + activity.getClass().getName() + ":");
            print(root, "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
                save(dialog.getWindow().getDecorView(), new File("target/screenshot-dialog.png"));
            }
            save(root, new File("target/screenshot.png"));
        }

        static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName())
                    .append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                    .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            if (view instanceof WebView) {
                line.append(" url=").append(Shadows.shadowOf((WebView) view).getLastLoadedUrl());
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }

        static void save(View root, File file) throws Exception {
            int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getPath());
        }
    }
}
