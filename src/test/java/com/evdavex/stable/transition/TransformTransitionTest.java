package com.evdavex.stable.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.style.StartedPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Transforms of components, and transitions of changed properties over their duration.
 */
@RunWith(RobolectricTestRunner.class)
public class TransformTransitionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Lets the clock run frame by frame. */
    private static void frames(int millis) {
        for (int time = 0; time < millis; time += 10) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void transformsAndTransitionsOverTheDuration() throws Exception {
        ViewGroup root = StartedPage.open(folder,
                "avm.E('t', 'create', {type: 'view', props: {style: 'width: 40px; height: 20px;'\n"
                        + "  + ' transform: translate(25%, 5px) scale(2) rotate(45deg); transform-origin: right top'}});\n"
                        + "avm.E('f', 'create', {type: 'view', props: {style: 'width: 40px; height: 20px;'\n"
                        + "  + ' transition: all 400ms linear'}});\n"
                        + "avm.E('t', 'update', {parent: 'root'});\n"
                        + "avm.E('f', 'update', {parent: 'root'});\n"
                        + "function change() { avm.E('f', 'update', {style: 'opacity: 0; transform: translateX(100px)'}); }\n");
        View moved = StartedPage.at(root, 0);
        assertEquals(10f, moved.getTranslationX(), 0f);
        assertEquals(5f, moved.getTranslationY(), 0f);
        assertEquals(2f, moved.getScaleX(), 0f);
        assertEquals(2f, moved.getScaleY(), 0f);
        assertEquals(45f, moved.getRotation(), 0f);
        assertEquals(40f, moved.getPivotX(), 0f);
        assertEquals(0f, moved.getPivotY(), 0f);

        View fading = StartedPage.at(root, 1);
        ShadowChoreographer.setPaused(true);
        StartedPage.eval(fading, "change()");
        frames(250);
        assertTrue(fading.getAlpha() > 0.2f && fading.getAlpha() < 0.8f);
        assertEquals(100 * (1 - fading.getAlpha()), fading.getTranslationX(), 0.01f);
        frames(400);
        assertEquals(0f, fading.getAlpha(), 0f);
        assertEquals(100f, fading.getTranslationX(), 0f);
    }

    @Test
    public void onlyListedPropertiesAnimateUntilTransitionNone() throws Exception {
        ViewGroup root = StartedPage.open(folder,
                "avm.E('f', 'create', {type: 'view', props: {style: 'width: 40px; height: 20px;'\n"
                        + "  + ' transition: opacity 400ms linear'}});\n"
                        + "avm.E('f', 'update', {parent: 'root'});\n");
        View fading = StartedPage.at(root, 0);
        ShadowChoreographer.setPaused(true);
        StartedPage.eval(fading, "avm.E('f', 'update', {style: 'opacity: 0; transform: translateX(100px)'})");
        frames(250);
        assertTrue(fading.getAlpha() > 0.2f && fading.getAlpha() < 0.8f);
        assertEquals(100f, fading.getTranslationX(), 0f);
        frames(400);
        StartedPage.eval(fading, "avm.E('f', 'update', {style: 'transition: none; opacity: 1'})");
        frames(20);
        assertEquals(1f, fading.getAlpha(), 0f);
    }
}
