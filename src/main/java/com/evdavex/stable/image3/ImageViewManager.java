/*
 * Registers the "image" component, which creates NetworkImageView instances, binds their
 * properties through one shared ImageViewModule and wires script subscriptions to load events. A
 * "load" or "error" attribute goes to the view's ImageLoadStatus. That status is created on first
 * use and kept on the view through setListener, so the view's own load callbacks and later
 * subscriptions share one set of flags.
 */
package com.evdavex.stable.image3;

import android.view.View;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.ScriptObject;
import com.evdavex.stable.view.ViewComponent2;
import com.evdavex.stable.view.ViewUtils;

public class ImageViewManager extends ViewComponent2<NetworkImageView> {
    private final ImageViewModule propertyMapper;

    public ImageViewManager(ModuleContext context) {
        super(context);
        this.propertyMapper = new ImageViewModule(context);
    }

    /**
     * Every view instance gets the same module, which is created together with the manager.
     */
    @Override
    public ImageViewModule getAccessor(NetworkImageView instance) {
        return this.propertyMapper;
    }


    @Override
    public NetworkImageView createView(JsonMap properties) {
        return new NetworkImageView(getHost());
    }

    @Override
    public void handleCustomAttr(String name, NetworkImageView view, String value, boolean reset) {
        // The attribute value, not its name, picks the event, and the reset flag is stored as the
        // subscription state; other values go to the base handling.
        switch (value) {
            case "load":
                notifyLoad(view, reset);
                break;
            case "error":
                notifyError(view, reset);
                break;
            default:
                super.handleCustomAttr(name, view, value, reset);
                break;
        }

    }

    @Override
    public String getName() {
        return "image";
    }

    private void notifyLoad(NetworkImageView view, boolean reset) {
        getLoadStatus(view).setLoaded(reset);
    }

    private void notifyError(NetworkImageView view, boolean reset) {
        getLoadStatus(view).setFailed(reset);
    }

    private ImageLoadStatus getLoadStatus(NetworkImageView view) {
        ImageLoadStatus status = view.getListener();
        if (status == null) {
            String tag = ViewUtils.getUniqueTag(view);
            // The emitter comes from the view found by the tag's base name; without a tag or a
            // match, the image view itself supplies it.
            View root = tag != null ? findView(ViewUtils.getBaseName(tag)) : null;
            if (root == null) {
                root = view;
            }
            ScriptObject emitter = getStateOf(root);
            ImageLoadStatus attribute = new ImageLoadStatus(view, emitter);
            view.setListener(attribute);
            return attribute;
        }
        return status;
    }
}
