package com.evdavex.stable.container;

/**
 * A view that takes event attributes from style rules.
 */
public interface EventDispatcher {
}
