/*
 * Applies a camera's declared attributes to a CameraView when it is bound. onBindView walks every
 * key in the attribute map, and applyOption dispatches the known names to setters. These read the
 * string value and turn it into the view's integer or AspectRatio settings. Unknown keys and empty
 * values are ignored; resolution and frame-size are accepted but change nothing.
 */
package com.evdavex.stable.camera;

import com.evdavex.stable.recording.AspectRatio;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.view.ViewComponent;

import java.util.Set;

public class CameraOptionsParser extends ViewComponent<CameraView> {

    public CameraOptionsParser(ModuleContext context) {
        super(context);
    }

    @Override
    public void onBindView(CameraView view, JsonMap attrs) {
        // Keys are applied in the map's iteration order, each on its own, so no setter reads
        // another attribute.
        Set<String> keys = attrs.keySet ();
        for (String key: keys) {
            applyOption (key,attrs,view);
        }
    }

    protected void applyOption(String key, JsonMap attrs, CameraView view) {
        switch(key) {
            case "device-position":
                setDevicePositionOption(view,attrs);
                break;
            case "resolution":
                setResolutionOption(view,attrs);
                break;
            case "aspect-ratio":
                setAspectRatioOption(view,attrs);
                break;
            case "frame-size":
                setFrameSizeOption(view,attrs);
                break;
            case "mode":
                setModeOption(view,attrs);
                break;
            case "flash":
                setFlashOption(view,attrs);
                break;
        }
    }

    private void setFlashOption(CameraView view, JsonMap attrs) {
        String mode = attrs.getString ("flash");
        if(StringUtils.isEmpty ((CharSequence) mode)) {
            return ;
        }
        // Maps the label to the flash mode number: on gives 1, off gives 0 and auto gives 3. Any
        // other label leaves the flash unchanged.
        switch(mode) {
            case "on":
                view.setFlashMode (1);
                break;
            case "off":
                view.setFlashMode (0);
                break;
            case "auto":
                view.setFlashMode (3);
                break;
        }
    }
    private void setResolutionOption(CameraView view, JsonMap attrs) {
    }
    private void setAspectRatioOption(CameraView view, JsonMap attrs) {
        String ratioStr = attrs.getString ("aspect-ratio");
        if(StringUtils.isEmpty ((CharSequence) ratioStr)) {
            return ;
        }
        // A string that AspectRatio.parse cannot read yields null and is skipped.
        AspectRatio ratio = AspectRatio.parse (ratioStr);
        if(ratio != null) {
            view.setAspectRatio (ratio);
        }
    }

    private void setDevicePositionOption(CameraView view, JsonMap attrs) {
        String devicePos = attrs.getString ("device-position");
        if(StringUtils.isEmpty ((CharSequence) devicePos)) {
            return ;
        }
        // back maps to 0 and front maps to 1; other values are ignored.
        switch(devicePos) {
            case "back":
                view.setDevicePosition (0);
                break;
            case "front":
                view.setDevicePosition (1);
                break;
        }
    }
    private void setFrameSizeOption(CameraView view, JsonMap attrs) {
    }
    private void setModeOption(CameraView view, JsonMap attrs) {
        String mode = attrs.getString ("mode");
        if(StringUtils.isEmpty ((CharSequence) mode)) {
            return ;
        }

        // The match is case-sensitive: scanCode gives 1, normal gives 0, and anything else is
        // ignored.
        switch(mode) {
            case "scanCode":
                view.setMode (1);
                break;
            case "normal":
                view.setMode (0);
                break;
        }
    }
}
