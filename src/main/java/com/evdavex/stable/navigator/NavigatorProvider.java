package com.evdavex.stable.navigator;

import com.evdavex.stable.registry.AttributeHandler;

/**
 * Reads navigator properties by name; the navigator takes no attributes.
 */
class NavigatorProvider extends AttributeHandler<Navigator> {

    @Override
    public Object getProperty(Navigator navigator, String key) {
        return navigator.getProperty(key);
    }
}
