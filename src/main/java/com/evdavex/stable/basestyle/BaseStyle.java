package com.evdavex.stable.basestyle;

import com.evdavex.stable.referer.ModuleContext;

/**
 * style.BaseStyle, the text block under p and h1..h6, registered as a component of its own.
 */
public class BaseStyle extends com.evdavex.stable.style.BaseStyle {

    public BaseStyle(ModuleContext host) {
        super(host);
    }

    @Override
    public String getName() {
        return "base-style";
    }
}
