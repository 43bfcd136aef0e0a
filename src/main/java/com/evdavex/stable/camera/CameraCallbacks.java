/*
 * Forwards camera open, close and error events to a script-side object looked up for the camera
 * view. Each event has its own on/off flag, so a script only receives the events it enabled.
 */
package com.evdavex.stable.camera;

import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;

class CameraCallbacks {

    private final com.evdavex.stable.camera.CameraView cameraView;

    private ScriptObject jsCallback;

    private ModuleContext moduleContext;

    private boolean initDoneEnabled;
    private boolean errorEnabled;
    private boolean stopEnabled;
    private boolean scanCodeEnabled;

    public CameraCallbacks(ModuleContext context,com.evdavex.stable.camera.CameraView cameraView) {
        this.moduleContext = context;
        this.cameraView = cameraView;
        // Each of the three handlers checks this for null, so a missing script object turns the
        // events into no-ops.
        this.jsCallback = context.getObjectStore().typeOf(cameraView);
    }

    public void setErrorEnabled(boolean f) {
        errorEnabled = f;
    }

    public void setInitDoneEnabled(boolean f) {
        initDoneEnabled = f;
    }

    public void setScanCodeEnabled(boolean f) {
        scanCodeEnabled = f;
    }

    public void setStopEnabled(boolean f) {
        stopEnabled = f;
    }

    public final void onError(CameraError e) {
        // All flags start false, so nothing is invoked until the matching setter enables it; the
        // CameraError itself is not passed to the script.
        if (this.errorEnabled && jsCallback != null) {
            jsCallback.invokeFunction ("error",null);
        }
    }

    public final void onStop() {
        if (this.stopEnabled && jsCallback != null) {
            jsCallback.invokeFunction ("stop",null);
        }
    }

    public final void onInitDone() {
        if (this.initDoneEnabled && jsCallback != null) {
            jsCallback.invokeFunction ("initdone",null);
        }
    }
}
