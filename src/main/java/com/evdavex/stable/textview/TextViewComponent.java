/*
 * Builds FitTextView instances for the component named "text". Each new view's last-text tag is
 * seeded with its current text, so setTextIfChanged compares against it. Every view is handed the
 * same TextViewStyler created with the component.
 */
package com.evdavex.stable.textview;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent2;
import com.pfl.nexparcel.R;

public class TextViewComponent extends ViewComponent2<FitTextView> {

    private final TextViewStyler styler;

    public TextViewComponent(ModuleContext nodeContext) {
        super(nodeContext);
        styler = new TextViewStyler(nodeContext);
    }

    @Override
    public FitTextView createView(JsonMap attrs) {
        FitTextView view = new FitTextView(getContext());
        view.setTag(R.color.notification_action_color_filter,
                view.getText() != null ? view.getText().toString() : null);
        return view;
    }

    @Override
    public TextViewStyler getAccessor(FitTextView view) {
        return styler;
    }

    @Override
    public String getName() {
        return "text";
    }
}
