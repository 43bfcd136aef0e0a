package com.evdavex.stable.touch;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.style.StartedPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Hit areas: an absolutely placed child outside its parent still gets its touches.
 */
@RunWith(RobolectricTestRunner.class)
public class HitAreaTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void absoluteChildOutsideItsParentGetsItsTouches() throws Exception {
        ViewGroup root = StartedPage.open(folder,
                "var touches = 0;\n"
                        + "var badge = {touchstart: function () { touches++; }};\n"
                        + "avm.E('card', 'create', {type: 'view', props: {style: 'width: 50px; height: 50px'}});\n"
                        + "avm.E('badge', 'create', {type: 'view', props: {style:\n"
                        + "  'position: absolute; left: 60px; top: 10px; width: 20px; height: 20px'}});\n"
                        + "avm.E('card', 'update', {parent: 'root'});\n"
                        + "avm.E('badge', 'update', {parent: 'card'});\n"
                        + "avm.E('badge', 'addEvent', {name: 'touchstart'});\n");
        View card = StartedPage.at(root, 0);
        assertEquals(60, StartedPage.at(root, 0, 0).getLeft());

        StartedPage.touch(root, MotionEvent.ACTION_DOWN, 65, 15);
        StartedPage.touch(root, MotionEvent.ACTION_UP, 65, 15);
        StartedPage.touch(root, MotionEvent.ACTION_DOWN, 90, 15);
        assertEquals(1, StartedPage.eval(card, "touches"));

        StartedPage.eval(card, "avm.E('badge', 'update', {parent: ''})");
        StartedPage.touch(root, MotionEvent.ACTION_DOWN, 65, 15);
        assertEquals(1, StartedPage.eval(card, "touches"));
    }
}
