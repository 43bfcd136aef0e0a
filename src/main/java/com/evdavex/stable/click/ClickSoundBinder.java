/*
 * Binds SoundButton views from their JSON map and, when the map names a "for" target, makes the
 * button forward its click silently to that view.
 */
package com.evdavex.stable.click;

import android.view.View;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;

public class ClickSoundBinder extends ViewComponent<SoundButton> {

    public ClickSoundBinder(ModuleContext moduleContext) {
        super(moduleContext);
    }

    private void bindForTarget(View view, JsonMap map) {
        // With no "for" key, or a name that finds no view, the button keeps the listener it
        // already had.
        if (map.hasKey("for")) {
            String forTarget = map.getString("for");
            View targetView = findViewByName(forTarget);
            if (targetView != null) {
                SoundClickListener listener = new SoundClickListener(view);
                listener.setTarget(targetView);
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void onBindView(SoundButton soundButton, JsonMap map) {
        super.onBindView(soundButton, map);
        bindForTarget(soundButton, map);
    }
}
