package com.evdavex.stable.webclient;

/**
 * How a page scrolls, kept with the page for its window.
 */
public class ScrollState {
}
