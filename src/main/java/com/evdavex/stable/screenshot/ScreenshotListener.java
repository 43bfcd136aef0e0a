package com.evdavex.stable.screenshot;

/**
 * Told of a screenshot the user took, with the image as a file:// url.
 */
public interface ScreenshotListener {

    void onScreenshot(String url);
}
