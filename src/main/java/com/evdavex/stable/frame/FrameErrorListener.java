package com.evdavex.stable.frame;

/**
 * Told of the script errors of a page.
 */
public interface FrameErrorListener {
}
