/*
 * Registers the component named form. Each view it creates is a FormView on the host context, and
 * its submit and reset boolean attributes switch that view's flags.
 */
package com.evdavex.stable.form;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;

public class FormViewModule extends ViewComponent2<FormView> {

    public FormViewModule(ModuleContext moduleContext) {
        super(moduleContext);
    }

    @Override
    public FormView createView(JsonMap jsMap) {
        return new FormView(getHost());
    }

    @Override
    public void handleCustomAttr(String str, FormView formView, String attrName, boolean val) {
        // 65535 matches neither case, so any other attribute name falls to the default branch and
        // is handled by the superclass.
        char c = 65535;
        if (attrName.equals("submit")) {
            c = 0;
        } else if (attrName.equals("reset")) {
            c = 1;
        }
        switch (c) {
            case 0:
                formView.setSubmitEnabled(val);
                return;
            case 1:
                formView.setResetEnabled(val);
                return;
            default:
                super.handleCustomAttr(str, formView, attrName, val);
                return;
        }
    }

    @Override
    public String getName() {
        return "form";
    }
}
