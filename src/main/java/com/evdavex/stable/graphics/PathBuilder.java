package com.evdavex.stable.graphics;

import com.evdavex.stable.canvas2.PathSpec;

/**
 * A path that remembers where its last segment ended.
 */
public interface PathBuilder extends PathSpec {

    final class Point {
        public float x;
        public float y;
    }
}
