/*
 * Factory for "textarea" views. It builds TextArea instances, uses one shared TextAreaAttrParser
 * for all of them, and supplies default options of height 40 and width 160. It also adds a
 * linechange event on top of the inherited input events. Adding linechange attaches a
 * LineChangeWatcher to the view and records it under the element id in the host's listener
 * registry. Removing takes it back by id and detaches it.
 */
package com.evdavex.stable.textarea;

import com.evdavex.stable.input.InputView;
import com.evdavex.stable.input.InputViewFactory;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.MultiMap;

public class TextAreaFactory extends InputViewFactory<TextArea> {

    private final TextAreaAttrParser attrParser;

    public TextAreaFactory(ModuleContext mContext) {
        super(mContext);
        attrParser = new TextAreaAttrParser<TextArea>(mContext);
    }

    @Override
    public TextAreaAttrParser getAccessor(InputView target) {
        // The same parser is returned for every target.
        return attrParser;
    }

    @Override
    public void handleCustomAttr(String id, InputView view, String e, boolean adding) {
        if("linechange".equals(e)) {
            handleLineChange(id, view, e, adding);
        } else {
            super.handleCustomAttr(id, view, e, adding);
        }
    }

    @Override
    public JsonMap createDefaultOptions() {
        JsonMap dop = new JsonMap();
        dop.setValue("height", 40);
        dop.setValue("width", 160);
        return dop;
    }

    @Override
    public TextArea createView(JsonMap attrs) {
        return new TextArea(getHost());
    }

    private void handleLineChange(String id, InputView target, String e, boolean add) {
        MultiMap res = getHost().getListenerRegistry();
        if(add) {
            // The watcher is stored by id so that removal can find and detach this same instance.
            LineChangeWatcher l = new LineChangeWatcher(target, e, getStateOf(target));
            target.addTextChangedListener(l);
            res.add(id, l);
        } else {
            LineChangeWatcher l = res.take(id, LineChangeWatcher.class);
            // A null result means no watcher is held under this id, and nothing is detached.
            if(l != null) {
                target.removeTextChangedListener(l);
            }
        }
    }

    @Override
    public String getName() {
        return "textarea";
    }
}
