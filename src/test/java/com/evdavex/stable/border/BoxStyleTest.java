package com.evdavex.stable.border;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.stable.style.StartedPage;
import com.evdavex.stable.style2.BackgroundStyles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Boxes of components: borders, radii, shadow, background colour, gradient and image, opacity.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxStyleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps what a view paints: the shaders of rects, the colours of paths, bitmaps. */
    private static class PaintLog extends Canvas {
        final List<Object> painted = new ArrayList<>();

        @Override
        public void drawRect(RectF rect, Paint paint) {
            painted.add(paint.getShader() != null ? paint.getShader().getClass() : paint.getColor());
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            painted.add(paint.getColor());
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            painted.add(Bitmap.class);
        }
    }

    private static List<Object> paint(View view) {
        PaintLog log = new PaintLog();
        view.draw(log);
        return log.painted;
    }

    @Test
    public void bordersRadiiShadowBackgroundsAndOpacity() throws Exception {
        File image = folder.newFile("dot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ViewGroup root = StartedPage.open(folder,
                "avm.E('box', 'create', {type: 'view', props: {style: 'width: 100px; height: 60px;'\n"
                        + "  + ' border: 2px solid red; border-radius: 4px 50%; box-shadow: 1px 2px 3px #00f;'\n"
                        + "  + ' background: linear-gradient(to right, red, blue); opacity: .5'}});\n"
                        + "avm.E('in', 'create', {type: 'view', props: {style: 'width: 10px; height: 10px'}});\n"
                        + "avm.E('pic', 'create', {type: 'view', props: {style: 'width: 8px; height: 8px;'\n"
                        + "  + ' background-color: #0f0; background-image: url(file://" + image.getAbsolutePath() + ")'}});\n"
                        + "avm.E('box', 'update', {parent: 'root'});\n"
                        + "avm.E('in', 'update', {parent: 'box'});\n"
                        + "avm.E('pic', 'update', {parent: 'root'});\n");
        View box = StartedPage.at(root, 0);
        List<Object> painted = paint(box);
        assertTrue(painted.toString(), painted.contains(LinearGradient.class));
        assertTrue(painted.toString(), painted.contains(Color.BLUE));
        ShadowDrawable background = BackgroundStyles.getBackgroundDrawable(box, false);
        assertArrayEquals(new float[]{2, 2, 2, 2}, background.getBorderWidths(), 0f);
        assertEquals(2, StartedPage.at(root, 0, 0).getLeft());
        assertArrayEquals(new float[]{4, 30, 4, 30}, background.getRadiiForBounds(), 0f);
        assertEquals(1f, background.getOffsetX(), 0f);
        assertEquals(2f, background.getOffsetY(), 0f);
        assertEquals(0.5f, box.getAlpha(), 0f);

        painted = paint(StartedPage.at(root, 1));
        assertEquals(Arrays.asList(Color.GREEN, Bitmap.class), painted);
    }

    /** A 20x20 border 2px wide in one colour, its side 0 in another, so that it is drawn from a bitmap. */
    private static BorderDrawable border(int side0) {
        BorderDrawable border = new BorderDrawable();
        border.setAllBorderWidths(2);
        border.setBorderColor(0xff102030);
        border.setSideColor(0, side0);
        border.setBounds(0, 0, 20, 20);
        return border;
    }

    private static Bitmap draw(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChangedBorderLeavesTheDrawingOfItsFormerLookAndACrossDrawsOnceChecked() {
        BorderDrawable changed = border(0xff708090);
        Bitmap before = draw(changed);
        changed.setSideColor(0, 0xff405060);
        Bitmap after = draw(changed);
        assertTrue(!before.sameAs(after));
        // a border of the former look is drawn from the cache
        assertTrue(before.sameAs(draw(border(0xff708090))));

        CrossDrawable cross = new CrossDrawable(1);
        cross.setBounds(0, 0, 20, 20);
        Bitmap unchecked = draw(cross);
        cross.setChecked(true);
        assertTrue(!unchecked.sameAs(draw(cross)));
    }
}
