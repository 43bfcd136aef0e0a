/*
 * Builds and configures view backgrounds. Three setters hand their arguments straight to
 * DrawableCompatHelper. Two methods put a bordered BorderDrawable on a view unless the view
 * already has a GravityDrawable. The last one builds a Background that holds an unchecked and a
 * checked CrossDrawable of one type.
 */
package com.evdavex.stable.drawable;

import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.evdavex.stable.border.Background;
import com.evdavex.stable.border.BorderDrawable;
import com.evdavex.stable.border.CrossDrawable;
import com.evdavex.stable.border.DrawableUtils;
import com.evdavex.stable.border.GravityDrawable;
import com.evdavex.stable.image2.DrawableCompatHelper;
import com.evdavex.stable.textstyle.ColorParser;
import com.evdavex.stable.textstyle.StyleResolver;

public final class DrawableHelper {
    public static void setTileModes(Drawable drawable, Shader.TileMode tileMode, Shader.TileMode tileMode2) {
        DrawableCompatHelper.setTileModes(drawable, tileMode, tileMode2);
    }

    public static void setCornerRadii(Drawable drawable, float[] fArr) {
        DrawableCompatHelper.setCornerRadii(drawable, fArr);
    }

    public static void setAutoMirrored(Drawable drawable, boolean z) {
        DrawableCompatHelper.setAutoMirrored(drawable, z);
    }

    /**
     * The view is left alone when its background is a GravityDrawable. Otherwise, including when
     * it has no background, it gets a default-colored fill with a border
     * StyleResolver.fontIdToPx(1) wide.
     */
    public static void applyOutlinedBackground(View view) {
        Drawable background = view.getBackground();
        if (background == null || !(background instanceof GravityDrawable)) {
            BorderDrawable borderDrawable = DrawableUtils.create(ColorParser.DEFAULT_BACKGROUND_COLOR);
            borderDrawable.setBorderWidthAndColor((float) StyleResolver.fontIdToPx(1), -2105377);
            view.setBackground(borderDrawable);
        }
    }

    /**
     * Uses the same guard and border width as applyOutlinedBackground, but with its own fill
     * color, and rounds all four corners by StyleResolver.fontIdToPx(4).
     */
    public static void applyRoundedBackground(View view) {
        Drawable background = view.getBackground();
        if (background == null || !(background instanceof GravityDrawable)) {
            BorderDrawable borderDrawable = DrawableUtils.create(-460552);
            borderDrawable.setBorderWidthAndColor((float) StyleResolver.fontIdToPx(1), -2105377);
            borderDrawable.setAllCornerRadii((float) StyleResolver.fontIdToPx(4));
            view.setBackground(borderDrawable);
        }
    }

    /**
     * Both drawables share type i and differ only in the checked flag. The empty state array is
     * added last and maps back to the unchecked drawable.
     */
    public static Background createCheckableDrawable(int i) {
        CrossDrawable shapeDrawable = new CrossDrawable(i);
        CrossDrawable shapeDrawable2 = new CrossDrawable(i);
        shapeDrawable2.setChecked(true);
        // Only type 5 gets a fill color on its checked drawable.
        if (i == 5) {
            shapeDrawable2.setFill(-16749569);
        }
        Background background = new Background();
        background.addState(new int[]{-16842912}, shapeDrawable);
        background.addState(new int[]{16842912}, shapeDrawable2);
        background.addState(new int[0], shapeDrawable);
        return background;
    }
}
