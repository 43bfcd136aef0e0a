package com.evdavex.stable.swiper;

import android.view.View;

/**
 * One page of a swiper: its view, its index and the id of the script object its data binds to.
 */
public class PageItem {
    public int position;
    public final View view;
    public final String key;

    public PageItem(int position, View view, String key) {
        this.position = position;
        this.view = view;
        this.key = key;
    }
}
