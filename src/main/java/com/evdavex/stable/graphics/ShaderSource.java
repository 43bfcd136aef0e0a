package com.evdavex.stable.graphics;

import com.evdavex.stable.canvas2.ShaderSpec;

/**
 * A source of a Shader built from gradient stops or an image.
 */
public interface ShaderSource extends ShaderSpec {

    final class ColorStop {
        public final float offset;
        public final int color;

        public ColorStop(float offset, int color) {
            this.offset = offset;
            this.color = color;
        }
    }
}
