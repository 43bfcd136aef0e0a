/*
 * Copies the delay and repeat attributes onto a Timer when it is bound. A missing attribute leaves
 * the previous value, and new values take effect at the next start.
 */
package com.evdavex.stable.timer;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.registry.AttributeHandler;

public class TimerAttributeHandler extends AttributeHandler<Timer> {


    private void applyDelay(Timer timer, JsonMap attrs){
        Integer delay = attrs.getInteger("delay");
        if(null != delay){
            timer.setDelay(delay);
        }
    }
    private void applyRepeat(Timer timer, JsonMap attrs){
        Boolean isRepeat = attrs.getBoolean("repeat");
        if(null != isRepeat){
            timer.setRepeat(isRepeat);
        }
    }

    @Override
    public void onBindView(Timer node, JsonMap attrs) {
        applyDelay(node, attrs);
        applyRepeat(node, attrs);
    }
}
