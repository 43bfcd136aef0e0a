package com.evdavex.stable.html;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.text3.DelInsTagHandler;

/**
 * Handles the tags the HTML parser leaves to the page: del and ins.
 */
class ViewTagHandler extends DelInsTagHandler implements HtmlText.CustomTagHandler {

    ViewTagHandler(ModuleContext context) {
    }

    /**
     * Every opening tag is announced here; del and ins need nothing beyond handleTag.
     */
    @Override
    public void onTagName(String name) {
    }
}
