/*
 * Applies the canvas properties "auto-flush", "canvash" and "canvasw" from a bind config to a
 * CanvasView, and reads the two size properties back. The sizes only set the logical canvas size
 * that CanvasView.onMeasure uses for its aspect ratio. auto-flush starts or stops the view's
 * periodic flush.
 */
package com.evdavex.stable.canvas;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;

import java.util.Set;

public class CanvasPropertyHandler extends ViewComponent<CanvasView> {
    public CanvasPropertyHandler(ModuleContext engine) {
        super(engine);
    }

    private void applyAutoFlush(CanvasView view, JsonMap config) {
        Boolean flush = config.getBoolean("auto-flush");
        // A missing or null value leaves the flush state as it was.
        if (flush != null) {
            view.setAutoFlush(flush.booleanValue());
        }
    }

    @Override
    public void onBindView(CanvasView view, JsonMap config) {
        super.onBindView(view, config);
        Set<String> keys = config.keySet();
        for (String key : keys) {
            // Marker for a key that matches none of the three names; such keys are skipped. The
            // hash test is only a quick filter, and the equals call decides.
            char c = 65535;
            int hashCode = key.hashCode();
            if (hashCode != -1483674266) {
                if (hashCode != 550778384) {
                    if (hashCode == 550778399 && key.equals("canvasw")) {
                        c = 2;
                    }
                } else if (key.equals("canvash")) {
                    c = 1;
                }
            } else if (key.equals("auto-flush")) {
                c = 0;
            }
            if (c != 0) {
                if (c == 1) {
                    view.setCanvasHeight(config.getFloat("canvash").floatValue());
                } else if (c == 2) {
                    view.setCanvasWidth(config.getFloat("canvasw").floatValue());
                }
            } else {
                applyAutoFlush(view, config);
            }
        }
    }

    @Override
    public Object getProperty(CanvasView view, String key) {
        if (key.equals("canvash")) {
            return Float.valueOf(view.getCanvasHeight());
        }
        if (key.equals("canvasw")) {
            return Float.valueOf(view.getCanvasWidth());
        }
        // Any other key yields null.
        return null;
    }
}
