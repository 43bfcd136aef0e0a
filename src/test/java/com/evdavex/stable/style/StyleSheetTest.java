package com.evdavex.stable.style;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.style2.BackgroundStyles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The page's stylesheet and inline styles on its components.
 */
@RunWith(RobolectricTestRunner.class)
public class StyleSheetTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static int fill(View view) {
        return BackgroundStyles.getBackgroundDrawable(view, false).fillColor();
    }

    @Test
    public void rulesByTagIdClassStateAndInlineStyleWithUnits() throws Exception {
        ViewGroup root = StartedPage.open(folder,
                "avm.E('css', 'create', {type: 'style', props: {text:\n"
                        + "  'view {height: 10px} #a {width: 50%} .box {margin-left: 1em; background-color: red}'\n"
                        + "  + ' .box:active {background-color: #00f} .box:focus {height: 10vh} .box:disabled {opacity: .4}'\n"
                        + "  + ' #c {margin-left: 2px; width: 30px}'}});\n"
                        + "avm.E('wrap', 'create', {type: 'view', props: {style: 'height: 100%'}});\n"
                        + "avm.E('a', 'create', {type: 'view', props: {id: 'a', class: 'box'}});\n"
                        + "avm.E('b', 'create', {type: 'view', props: {class: 'box', style: 'width: 20vw; height: 5px'}});\n"
                        + "avm.E('c', 'create', {type: 'view', props: {id: 'c', class: 'box', style: 'width: 40px'}});\n"
                        + "avm.E('wrap', 'update', {parent: 'root'});\n"
                        + "avm.E('a', 'update', {parent: 'wrap'});\n"
                        + "avm.E('b', 'update', {parent: 'wrap'});\n"
                        + "avm.E('c', 'update', {parent: 'wrap'});\n"
                        + "function disable(d) { avm.E('b', 'update', {disabled: d}); }\n");
        View a = StartedPage.at(root, 0, 0);
        View b = StartedPage.at(root, 0, 1);
        assertEquals(16, a.getLeft());
        assertEquals(160, a.getWidth());
        assertEquals(10, a.getHeight());
        assertEquals(Color.RED, fill(a));
        assertEquals(64, b.getWidth());
        assertEquals(5, b.getHeight());
        View c = StartedPage.at(root, 0, 2);
        assertEquals(2, c.getLeft());
        assertEquals(40, c.getWidth());

        StartedPage.touch(a, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(Color.BLUE, fill(a));
        StartedPage.touch(a, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(Color.RED, fill(a));
        assertEquals(47, a.getHeight());
        StartedPage.touch(b, MotionEvent.ACTION_DOWN, 1, 1);
        StartedPage.touch(b, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(10, a.getHeight());
        assertEquals(47, b.getHeight());

        StartedPage.eval(b, "disable(true)");
        assertEquals(0.4f, b.getAlpha(), 0.001f);
        StartedPage.eval(b, "disable(false)");
        assertEquals(1f, b.getAlpha(), 0.001f);
    }
}
