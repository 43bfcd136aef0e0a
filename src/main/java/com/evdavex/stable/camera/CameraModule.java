/*
 * Registers the camera view component with the scripting bridge: it names the component, creates
 * and tears down CameraView instances, and routes attributes and method calls to them. Event
 * attributes such as initdone or stop turn on flags in a CameraCallbacks object created lazily for
 * each view. Declared options go to the shared CameraOptionsParser. Script methods reach
 * handleCustomMethod by name, from the list exposed through getBridgeObject.
 */
package com.evdavex.stable.camera;

import com.evdavex.stable.bridge.JsArrayList;
import com.evdavex.stable.recording.AspectRatio;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;

import java.util.Set;

public class CameraModule extends ViewComponent2<CameraView> {

    /**
     * The method names published to scripts. Each needs a case in handleCustomMethod, otherwise
     * the call falls through and returns null.
     */
    private static String[] supportedMethods = new String[]{"takePhoto","startRecord","stopRecord","getSupportAspectRatio","setAspectRatio"};

    private final CameraOptionsParser optionHandler;

    public CameraModule(ModuleContext context) {
        super(context);
        optionHandler = new CameraOptionsParser (context);
    }

    @Override
    public String getName() {
        return "camera";
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.buildJsMethodProxy (supportedMethods);
    }

    @Override
    public CameraView createView(JsonMap options) {
        CameraView cameraView = new CameraView(getHost ());
        // The view is registered for activity results here and unregistered in detachView, so the
        // two steps must stay paired.
        getHost ().addActivityResultListener (cameraView);
        return cameraView;
    }

    @Override
    public CameraOptionsParser getAccessor(CameraView view) {
        return this.optionHandler;
    }

    @Override
    public void handleCustomAttr(String view, CameraView divView, String event, boolean state) {
        // Event names other than these four go to the superclass handler.
        switch (event) {
            case "initdone":
                applyInitDoneEnabled(divView,state);
                break;
            case "error":
                applyErrorEnabled(divView,state);
                break;
            case "stop":
                applyStopEnabled(divView,state);
                break;
            case "scancode":
                applyScanCodeEnabled(divView,state);
                break;
            default:
                super.handleCustomAttr(view,divView,event,state);
                break;
        }
    }

    private void applyStopEnabled(CameraView view, boolean f) {
        getOrCreateCallbacks(view).setStopEnabled (f);
    }

    private void applyErrorEnabled(CameraView view, boolean f) {
        getOrCreateCallbacks(view).setErrorEnabled (f);
    }

    private void applyInitDoneEnabled(CameraView view, boolean f) {
        getOrCreateCallbacks(view).setInitDoneEnabled (f);
    }

    private void applyScanCodeEnabled(CameraView view, boolean f) {
        getOrCreateCallbacks(view).setScanCodeEnabled (f);
    }

    /**
     * Creates the CameraCallbacks on first use and stores it on the view, so later attributes for
     * the same view update the same flags.
     */
    private CameraCallbacks getOrCreateCallbacks(CameraView view) {
        CameraCallbacks callbacks = view.getCallback ();
        if (callbacks == null) {
            callbacks = new CameraCallbacks(getHost(),view);
            view.setCallback(callbacks);
        }
        return callbacks;
    }

    @Override
    public void detachView(CameraView view) {
        // Listener removal and release come before the superclass detach. release stops the camera
        // and nulls the view's manager, so later calls on that view that check for it return
        // early.
        getHost ().removeActivityResultListener (view);
        view.release ();
        super.detachView(view);
    }

    @Override
    public Object handleCustomMethod(CameraView cameraView, String method, JsonMap attrs, JsEmitter callback) {
        switch(method) {
            case "takePhoto": {
                // An absent or unknown quality label falls back to NORMAL in Quality.fromLabel.
                String qualityLabel = attrs.getString ("quality");
                Quality q = Quality.fromLabel (qualityLabel);
                cameraView.takePicture (q,callback);
                break;
            }
            case "startRecord": {
                cameraView.startRecord ();
                break;
            }
            case "stopRecord": {
                cameraView.stopRecord (callback);
                break;
            }
            case "getSupportAspectRatio": {
                // After release, the view returns null here and the method then returns null.
                // Otherwise each ratio becomes its toString form in a script array.
                Set<AspectRatio> sizes = cameraView.getSupportedRatios ();
                if(sizes != null) {
                    JsArrayList result =new JsArrayList();
                    for(AspectRatio ratio : sizes) {
                        result.add (ratio.toString ());
                    }
                    return result;
                }
                break;
            }
            case "setAspectRatio": {
                String aspectRatio = attrs.getString("aspectRatio");
                // A missing aspectRatio attribute falls back to the js_parameters value, or an
                // empty string. A ratio that does not parse leaves the current one unchanged.
                if (aspectRatio == null) {
                    aspectRatio = attrs.optString("js_parameters", "");
                }
                AspectRatio ratio = AspectRatio.parse (aspectRatio);
                if(ratio != null) {
                    cameraView.setAspectRatio (ratio);
                }
                break;
            }
        }
        // Only getSupportAspectRatio returns a value; the other methods answer through the
        // callback or not at all.
        return null;
    }


}
