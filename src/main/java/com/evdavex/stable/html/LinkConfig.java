package com.evdavex.stable.html;

/**
 * Told about a tap on a link of rendered HTML, instead of opening it.
 */
public interface LinkConfig {

    void onLinkClicked(String url);
}
