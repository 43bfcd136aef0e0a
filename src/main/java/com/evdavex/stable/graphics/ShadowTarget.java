package com.evdavex.stable.graphics;

import com.evdavex.stable.canvas2.ShadowSpec;

/**
 * Something that draws the shadow a 2D context describes.
 */
public interface ShadowTarget extends ShadowSpec {
}
