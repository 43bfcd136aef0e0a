/*
 * Registers a binder under the name "gesture" whose create call returns a TouchListener. That
 * listener's onTouch returns false for every view and event. detachView does nothing with the
 * listener it receives, and the ModuleContext passed to the constructor is only stored.
 */
package com.evdavex.stable.gesture;

import android.view.MotionEvent;
import android.view.View;

import com.evdavex.stable.bridge.TouchListener;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.AttributeBinder;

public class GestureProvider extends AttributeBinder<TouchListener> {
    ModuleContext registry;


    public GestureProvider(ModuleContext registry) {
        this.registry = registry;
    }


    @Override
    public TouchListener create(String name, JsonMap args) {
        return new TouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        };
    }


    @Override
    public String getName() {
        return "gesture";
    }


    @Override
    public void detachView(TouchListener value) {

    }
}
