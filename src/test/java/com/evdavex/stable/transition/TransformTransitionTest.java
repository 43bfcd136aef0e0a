package com.evdavex.stable.transition;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.style.StartedPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Transforms of components, and transitions of changed properties over their duration.
 */
@RunWith(RobolectricTestRunner.class)
public class TransformTransitionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void transformsAndTransitionsOverTheDuration() throws Exception {
        ViewGroup root = StartedPage.open(folder,
                "avm.E('t', 'create', {type: 'view', props: {style: 'width: 40px; height: 20px;'\n"
                        + "  + ' transform: translate(10px, 5px) scale(2) rotate(45deg); transform-origin: right top'}});\n"
                        + "avm.E('f', 'create', {type: 'view', props: {style: 'width: 40px; height: 20px;'\n"
                        + "  + ' transition: all 400ms linear'}});\n"
                        + "avm.E('t', 'update', {parent: 'root'});\n"
                        + "avm.E('f', 'update', {parent: 'root'});\n"
                        + "function change() { avm.E('f', 'update', {style: 'opacity: 0; transform: translateX(100px)'}); }\n");
        View moved = StartedPage.at(root, 0);
        assertEquals(10f, moved.getTranslationX(), 0f);
        assertEquals(5f, moved.getTranslationY(), 0f);
        assertEquals(2f, moved.getScaleX(), 0f);
        assertEquals(45f, moved.getRotation(), 0f);
        assertEquals(40f, moved.getPivotX(), 0f);
        assertEquals(0f, moved.getPivotY(), 0f);

        View fading = StartedPage.at(root, 1);
        StartedPage.eval(fading, "change()");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(0.5f, fading.getAlpha(), 0.05f);
        assertEquals(50f, fading.getTranslationX(), 5f);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(0f, fading.getAlpha(), 0f);
        assertEquals(100f, fading.getTranslationX(), 0f);
    }
}
