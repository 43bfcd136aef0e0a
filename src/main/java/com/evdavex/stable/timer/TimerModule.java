/*
 * Exposes Timer to scripts under the name "$timer". It creates timers on the host, binds
 * attributes through one shared handler, and routes script method calls to the timer.
 */
package com.evdavex.stable.timer;

import com.evdavex.stable.binding.BaseBinder;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.script.JsEmitter;

public class TimerModule extends BaseBinder<Timer> {

    private TimerAttributeHandler attributeHandler = new TimerAttributeHandler();

    public TimerModule(ModuleContext c) {
        super(c);
    }

    @Override
    public Accessor<Timer> getAccessor(Timer node) {
        return attributeHandler;
    }

    @Override
    public Timer create(String tag, JsonMap attrs) {
        return new Timer(getHost());
    }

    @Override
    public Object callMethod(Timer node, String method, JsonMap params, JsEmitter buffer) {
        // cancel and dispose both cancel the timer; unknown method names are ignored, and every
        // call returns null.
        switch (method) {
            case "start":
                node.start();
                break;
            case "cancel":
                node.cancel();
                break;
            case "dispose":
                node.cancel();
                break;
        }
        return null;
    }

    @Override
    public void detachView(Timer node) {
        node.cancel();
    }

    @Override
    public String getName() {
        return "$timer";
    }
}
