/*
 * Stores and reads a string tag on a view under one resource id, and reports a view's visible
 * bounds as a map of converted coordinates.
 */
package com.evdavex.stable.style;

import android.graphics.Rect;
import android.view.View;

import com.evdavex.stable.R;
import com.evdavex.stable.bridge.ValueMap;
import com.evdavex.stable.textstyle.StyleResolver;

import java.util.AbstractMap;

public class ViewTags {
    /**
     *
     * set the tagName to view.
     *
     */
    public static final void setViewTag(View view, String tagName) {
        view.setTag(R.id.evdavex_view_tag, tagName);
    }

    /**
     *
     * get the tagName from view.
     *
     * @param view  view.
     * @return      viewTag
     */
    public static final String getViewTag(View view) {
        // The stored object is cast to String; a view that was never tagged returns null.
        Object tagName = view.getTag(R.id.evdavex_view_tag);
        return (String)tagName;
    }


    /**
     * The size comes from the part of the view visible in its own coordinates, while x and y are
     * the view's top-left corner in the window; each value is passed through
     * StyleResolver.convertInt. Right and bottom are x plus the visible width and y plus the
     * visible height, so for a partly hidden view they can differ from its real edges. Left and
     * top repeat x and y.
     */
    public static Object getVisibleBounds(View view) {
        Rect visibleRect = new Rect();
        view.getLocalVisibleRect(visibleRect);
        int visibleWidth = visibleRect.width();
        int visibleHeight = visibleRect.height();
        int width = StyleResolver.convertInt(visibleWidth);
        int height = StyleResolver.convertInt(visibleHeight);
        int[] screenLocation = new int[2];
        view.getLocationInWindow(screenLocation);
        int screenX = screenLocation[0];
        int screenY = screenLocation[1];
        int x = StyleResolver.convertInt(screenX);
        int y = StyleResolver.convertInt(screenY);
        AbstractMap<String, Object> valueMap = new ValueMap();
        valueMap.put("x", x);
        valueMap.put("y", y);
        valueMap.put("left", x);
        valueMap.put("top", y);
        valueMap.put("right", x + width);
        valueMap.put("bottom", y + height);
        valueMap.put("width", width);
        valueMap.put("height", height);
        return valueMap;
    }
}
