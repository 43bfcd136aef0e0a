package com.evdavex.stable.device2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TouchFeedbackTest.ActiveInput.class)
public class TouchFeedbackTest {

    /** The focused field is the one the input method serves, as on a device. */
    @Implements(InputMethodManager.class)
    public static class ActiveInput extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive(View view) {
            return true;
        }
    }

    /** A content view whose visible part of the window the test sets, as a keyboard would. */
    static class Content extends FrameLayout {
        int visibleBottom;

        Content(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            outRect.set(0, 0, getRootView().getWidth(), visibleBottom);
        }
    }

    @Test
    public void keyboardShowingAndHidingReachListenersAsEvents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Content content = new Content(activity);
        EditText input = new EditText(activity);
        content.addView(input);
        activity.setContentView(content);
        ShadowLooper.idleMainLooper();
        input.requestFocus();
        final List<String> seen = new ArrayList<>();
        new TouchFeedback(activity).addListener(event -> seen.add(event.visible + ":" + event.height));

        int root = content.getRootView().getHeight();
        int bar = WindowUtils.getNavigationBarHeight(activity);
        for (int bottom : new int[]{root, root / 2, root}) {
            content.visibleBottom = bottom;
            content.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        assertEquals(Arrays.asList("true:" + (root - root / 2 - bar), "false:0"), seen);
    }
}
