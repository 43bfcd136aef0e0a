package com.evdavex.stable.progress;

/**
 * Marks a drawable that already wraps another one for tinting on old platforms.
 */
interface WrappedDrawable {
}
