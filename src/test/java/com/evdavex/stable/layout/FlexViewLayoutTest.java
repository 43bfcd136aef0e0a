package com.evdavex.stable.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Flex layout through FlexView and its item params: views land where the styles put them.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexViewLayoutTest {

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
