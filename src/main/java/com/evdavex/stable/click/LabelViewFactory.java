/*
 * Factory registered under the name "label" that creates SoundButton views in mode 0 and wires
 * their clicks. Every button it makes shares a single ClickSoundBinder. bindView gives each button
 * a SoundClickListener with no target, which the binder can later replace.
 */
package com.evdavex.stable.click;

import com.evdavex.stable.bridge.PropertyUtils;
import com.evdavex.stable.baseview.BaseViewFactory;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;

public class LabelViewFactory extends BaseViewFactory<SoundButton> {

    private final ClickSoundBinder labelBinder;

    public LabelViewFactory(ModuleContext moduleContext) {
        super(moduleContext);
        labelBinder = new ClickSoundBinder(moduleContext);
    }

    @Override
    public SoundButton createView(JsonMap map) {
        SoundButton button = new SoundButton(getContext());
        button.setMode(0);
        return button;
    }

    @Override
    public ClickSoundBinder getAccessor(SoundButton soundButton) {
        return labelBinder;
    }

    @Override
    public void bindView(String tag, SoundButton view) {
        super.bindView(tag, view);
        // Without a target, a click is forwarded to matching Component views under this button.
        view.setOnClickListener(new SoundClickListener(view));
    }

    @Override
    public void handleCustomAttr(String attr, SoundButton soundButton, String value, boolean process) {
        // Empty values are dropped here before the superclass ever sees the attribute.
        if (PropertyUtils.isEmpty(value)) {
            return;
        }
        super.handleCustomAttr(attr, soundButton, value, process);
    }


    @Override
    public String getName() {
        return "label";
    }
}
