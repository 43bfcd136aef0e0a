package com.evdavex.stable.style;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.container.RootContainer;
import com.evdavex.stable.layout2.FlexContainer;
import com.uzmap.pkg.EntranceActivity;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * A native page script run from the program's start: the launcher activity opens it as its start
 * page ("startPage" extra); the page's views are found under its root container.
 */
public final class StartedPage {

    private StartedPage() {
    }

    /** Writes the script, starts the launcher with it and returns the page's root container. */
    public static ViewGroup open(TemporaryFolder folder, String script) throws IOException {
        File page = File.createTempFile("page", ".js", folder.getRoot());
        try (FileWriter out = new FileWriter(page)) {
            out.write(script);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), EntranceActivity.class)
                .putExtra("startPage", "file://" + page.getAbsolutePath());
        Activity activity = Robolectric.buildActivity(EntranceActivity.class, start).setup().get();
        ShadowLooper.idleMainLooper();
        return NativePageRun.find(activity.getWindow().getDecorView(), RootContainer.class);
    }

    /** The view at a path of child indexes under a group. */
    public static View at(ViewGroup group, int... path) {
        View view = group;
        for (int index : path) {
            view = ((ViewGroup) view).getChildAt(index);
        }
        return view;
    }

    /** Runs script in the page of a component view (a flex container), then the main looper. */
    public static Object eval(View component, String script) {
        Object result = ((FlexContainer) component).getModuleContext().getScriptEngine()
                .evalScript(script, "test.js", 0);
        ShadowLooper.idleMainLooper();
        return result;
    }

    /** One touch event at (x, y) in the view's own coordinates, then the main looper runs. */
    public static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        boolean handled = view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
        return handled;
    }
}
