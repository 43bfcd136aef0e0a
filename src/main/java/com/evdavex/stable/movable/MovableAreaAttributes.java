/*
 * Applies bound properties to a MovableArea. After the base binding runs, it scans the property
 * keys and acts only on "scale-area", so every other key is ignored here.
 */
package com.evdavex.stable.movable;

import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;

public class MovableAreaAttributes extends ViewComponent<MovableArea> {

    public MovableAreaAttributes(ModuleContext context) {
        super(context);
    }

    @Override
    public void onBindView(MovableArea view, JsonMap props) {
        super.onBindView(view, props);
        for (String key : props.keySet()) {
            switch (key) {
                case "scale-area": {
                    applyScaleArea(view, props);
                    break;
                }
            }
        }
    }

    private void applyScaleArea(MovableArea view, JsonMap props) {
        String value = props.getString("scale-area");
        // The text goes through BooleanParser: whatever it treats as true turns area scaling on,
        // and any other value turns it off.
        boolean scaleArea = BooleanParser.isTrue(value);
        view.setScaleArea(scaleArea);
    }
}
