package com.evdavex.stable.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.style.StartedPage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Flex layout: views land where the styles of a page's components put them; the rules through
 * FlexView and its item params.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexViewLayoutTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private static void layout(View root, int width, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    private View item(FlexView parent, FlexView.FlexLayoutParams params) {
        View view = new View(context);
        parent.addView(view, params);
        return view;
    }

    private static void assertBounds(View view, int left, int top, int right, int bottom) {
        assertEquals("left", left, view.getLeft());
        assertEquals("top", top, view.getTop());
        assertEquals("right", right, view.getRight());
        assertEquals("bottom", bottom, view.getBottom());
    }

    @Test
    public void nativePageStylesPlaceViews() throws Exception {
        ViewGroup root = StartedPage.open(folder,
                "function add(name, style) {\n"
                        + "  avm.E(name, 'create', {type: 'view', props: {style: style}});\n"
                        + "  avm.E(name, 'update', {parent: name == 'col' ? 'root' : 'col'});\n"
                        + "}\n"
                        + "add('col', 'width: 200px; height: 300px; flex-direction: column; justify-content: center;'\n"
                        + "  + ' align-items: flex-end; padding: 10px');\n"
                        + "add('a', 'height: 40px; width: 50%; max-width: 60px; margin-bottom: 10px');\n"
                        + "add('b', 'flex-basis: 30px; min-width: 20px; z-index: 2');\n"
                        + "add('c', 'width: 20px; height: 20px; display: none');\n"
                        + "add('d', 'position: absolute; right: 5px; bottom: 5px; width: 10px; height: 10px; z-index: 1');\n");
        ViewGroup column = (ViewGroup) StartedPage.at(root, 0);
        assertBounds(column.getChildAt(0), 130, 110, 190, 150);
        assertBounds(column.getChildAt(1), 170, 160, 190, 190);
        assertEquals(0, column.getChildAt(2).getWidth());
        assertBounds(column.getChildAt(3), 185, 285, 195, 295);
        int[] order = new int[4];
        for (int i = 0; i < 4; i++) {
            order[i] = column.getChildDrawingOrder(i);
        }
        assertArrayEquals(new int[]{0, 2, 3, 1}, order);
    }

    @Test
    public void aPercentMaxWidthCapsAnAutoWidth() throws Exception {
        ViewGroup root = StartedPage.open(folder,
                "function add(name, parent, style) {\n"
                        + "  avm.E(name, 'create', {type: 'view', props: {style: style}});\n"
                        + "  avm.E(name, 'update', {parent: parent});\n"
                        + "}\n"
                        + "add('col', 'root', 'width: 200px; height: 300px; flex-direction: column; align-items: flex-start');\n"
                        + "add('a', 'col', 'height: 40px; max-width: 50%');\n"
                        + "add('b', 'a', 'height: 10px; width: 150px');\n");
        ViewGroup column = (ViewGroup) StartedPage.at(root, 0);
        assertBounds(column.getChildAt(0), 0, 0, 100, 40);
    }

    @Test
    public void rowWithGrowMarginAlignAbsoluteAndDisplayNone() {
        FlexView row = new FlexView(context);
        row.setFlexDirection(0);
        row.setAlignItems(4);
        row.setPaddingLeft(5);
        row.setPaddingTop(5);
        row.setPaddingRight(5);
        row.setPaddingBottom(5);

        FlexView.FlexLayoutParams fixed = new FlexView.FlexLayoutParams(-2, -2);
        fixed.setWidth(50);
        View first = item(row, fixed);

        FlexView.FlexLayoutParams grow = new FlexView.FlexLayoutParams(-2, -2);
        grow.setFlexGrow(1);
        grow.setFlexBasis(0);
        View second = item(row, grow);

        FlexView.FlexLayoutParams gone = new FlexView.FlexLayoutParams(-2, -2);
        gone.setWidth(40);
        gone.setDisplay(1);
        View hidden = item(row, gone);

        FlexView third = new FlexView(context);
        row.addView(third);
        third.setWidth(50);
        third.setHeight(20);
        third.setMarginLeft(10);
        third.setAlignSelf(2);

        FlexView.FlexLayoutParams absolute = new FlexView.FlexLayoutParams(-2, -2);
        absolute.setPositionType(2);
        absolute.setWidth(10);
        absolute.setHeight(10);
        absolute.setPositionRight(0);
        absolute.setPositionBottomPercent("10%");
        View corner = item(row, absolute);

        layout(row, 300, 100);

        assertBounds(first, 5, 5, 55, 95);
        assertBounds(second, 55, 5, 235, 95);
        assertBounds(hidden, 0, 0, 0, 0);
        assertBounds(third, 245, 40, 295, 60);
        assertBounds(corner, 290, 80, 300, 90);
    }

    @Test
    public void wrapJustifyAndShrinkWithinMinWidth() {
        FlexView wrap = new FlexView(context);
        wrap.setFlexDirection(0);
        wrap.setFlexWrap(1);
        wrap.setJustifyContent(3);
        wrap.setAlignItems(0);
        wrap.setAlignContent(0);
        View[] cells = new View[3];
        for (int i = 0; i < 3; i++) {
            FlexView.FlexLayoutParams params = new FlexView.FlexLayoutParams(-2, -2);
            params.setWidth(40);
            params.setHeightPercent("10%");
            cells[i] = item(wrap, params);
        }
        layout(wrap, 100, 200);
        assertBounds(cells[0], 0, 0, 40, 20);
        assertBounds(cells[1], 60, 0, 100, 20);
        assertBounds(cells[2], 0, 20, 40, 40);

        FlexView shrink = new FlexView(context);
        shrink.setFlexDirection(0);
        FlexView.FlexLayoutParams a = new FlexView.FlexLayoutParams(-2, -2);
        a.setWidth(100);
        a.setFlexShrink(1);
        FlexView.FlexLayoutParams b = new FlexView.FlexLayoutParams(-2, -2);
        b.setWidth(100);
        b.setFlexShrink(3);
        b.setMinWidth(40);
        View left = item(shrink, a);
        View right = item(shrink, b);
        layout(shrink, 100, 10);
        assertEquals(60, left.getWidth());
        assertBounds(right, 60, 0, 100, 10);
    }
}
