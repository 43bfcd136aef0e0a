/*
 * Defines the "audio" component for the view framework. It supplies a default size and a hidden
 * display, and creates one AudioView per element. It exposes play and pause to script through a
 * method proxy built from COMMANDS. Script calls arrive in handleCustomMethod and go to the view,
 * and event-name attributes switch the view's event flags on or off. Property reads and writes all
 * go through one shared AudioViewManager, and detaching a view closes its player.
 */
package com.evdavex.stable.audioview;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;
import com.evdavex.stable.script.JsEmitter;

public class AudioComponent extends ViewComponent2<AudioView> {
    /**
     * Names given to the bridge proxy; each needs a matching branch in handleCustomMethod, or a
     * call with that name does nothing there.
     */
    private static String[] COMMANDS = {"play", "pause"};

    /**
     * Created once per component and returned for every view, so it must not hold per-view state.
     */
    private final AudioViewManager viewManager;

    public AudioComponent(ModuleContext host) {
        super(host);
        this.viewManager = new AudioViewManager(host);
    }

    @Override
    public JsonMap createDefaultOptions() {
        // The element starts hidden at 300 by 44 pixels; AudioViewManager makes it visible only
        // when controls is set to true.
        JsonMap map = new JsonMap();
        map.setValue("width", "300px");
        map.setValue("height", "44px");
        map.setValue("display", "none");
        return map;
    }

    @Override
    public final Object getBridgeObject() {
        return ViewUtils.buildJsMethodProxy(COMMANDS);
    }

    @Override
    public Accessor<AudioView> getAccessor(AudioView v) {
        return this.viewManager;
    }

    @Override
    public Object handleCustomMethod(AudioView audioView, String methodName, JsonMap json, JsEmitter buffer) {
        char c;
        // The case constants are the hash codes of the two names, and equals confirms each match.
        // 65535 marks no match, so an unknown name runs neither branch and the method still
        // returns null.
        switch (methodName.hashCode()) {
            case 3443508:
                if (methodName.equals("play")) {
                    c = 0;
                    break;
                }
                c = 65535;
                break;
            case 106440182:
                if (methodName.equals("pause")) {
                    c = 1;
                    break;
                }
                c = 65535;
                break;
            default:
                c = 65535;
                break;
        }
        switch (c) {
            case 0:
                audioView.play();
                break;
            case 1:
                audioView.pause();
                break;
        }
        return null;
    }

    @Override
    public AudioView createView(JsonMap props) {
        return new AudioView(this.getHost());
    }

    @Override
    public void handleCustomAttr(String propName, AudioView view, String propKey, boolean bindEvent) {
        // bindEvent is passed straight to the matching view setter, so one key both enables and
        // disables its event; keys not listed here go to the superclass.
        switch (propKey) {
            case "progress":
                view.setProgressEnabled(bindEvent);
                return;
            case "play":
                view.setPlayEventEnabled(bindEvent);
                return;
            case "ended":
                view.setEndedEnabled(bindEvent);
                return;
            case "error":
                view.setErrorEnabled(bindEvent);
                return;
            case "pause":
                view.setPauseEnabled(bindEvent);
                return;
            case "waiting":
                view.setWaitingEnabled(bindEvent);
                return;
            case "timeupdate":
                view.setTimeUpdateEnabled(bindEvent);
                return;
            default:
                super.handleCustomAttr(propName, view, propKey, bindEvent);
                return;
        }
    }

    @Override
    public void detachView(AudioView view) {
        // Closes the player, which also removes any queued progress tick.
        view.release();
    }

    @Override
    public String getName() {
        return "audio";
    }
}
