/*
 * Copies navigator attributes from a JSON argument map onto a NavigatorView. onBindView walks
 * every key in the map. For each recognized attribute name it calls one helper, which reads that
 * same key with the matching typed getter and passes the value to the view's setter. Unrecognized
 * keys are skipped, and attributes absent from the map leave the view's defaults untouched, so
 * binding changes only what the map contains.
 */
package com.evdavex.stable.navigator2;

import com.evdavex.stable.convert.BooleanParser;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.view.ViewComponent;

/**
 * Parser for navigator argument data.
 */
public class NavigatorArgParser extends ViewComponent<NavigatorView> {

    public NavigatorArgParser(ModuleContext context) {
        super(context);
    }

    @Override
    public void onBindView(NavigatorView view, JsonMap args) {
        // Each recognized key drives a different setter, so the key-set order does not change the
        // result.
        for (String property : args.keySet()) {
            switch (property) {
                case "hover-class":
                    applyHoverClass(view, args);
                    break;
                case "app-id":
                    applyAppId(view, args);
                    break;
                case "short-link":
                    applyShortLink(view, args);
                    break;
                case "version":
                    applyVersion(view, args);
                    break;
                case "hover-stop-propagation":
                    applyHoverStopPropagation(view, args);
                    break;
                case "hover-start-time":
                    applyHoverStartTime(view, args);
                    break;
                case "hover-stay-time":
                    applyHoverStayTime(view, args);
                    break;
                case "url":
                    applyUrl(view, args);
                    break;
                case "open-type":
                    applyOpenType(view, args);
                    break;
                case "delta":
                    applyDelta(view, args);
                    break;
                case "path":
                    applyPath(view, args);
                    break;
                case "extra-data":
                    applyExtraData(view, args);
                    break;
                case "target":
                    applyTarget(view, args);
                    break;
            }
        }
    }

    /**
     * app-id is stored as the Android package, which navigate sends as androidPkg only when no
     * short link is set.
     */
    private void applyAppId(NavigatorView view, JsonMap args) {
        view.setAndroidPackage(args.getString("app-id"));
    }

    /**
     * Read as an int; navigateBack sends delta only when it is greater than 1.
     */
    private void applyDelta(NavigatorView view, JsonMap args) {
        view.setDelta(args.getInt("delta"));
    }

    /**
     * Read as a string although the view stores an Object; navigate forwards it as appParam.
     */
    private void applyExtraData(NavigatorView view, JsonMap args) {
        view.setExtraData(args.getString("extra-data"));
    }

    private void applyHoverClass(NavigatorView view, JsonMap args) {
        view.setHoverClass(args.getString("hover-class"));
    }

    /**
     * Both hover times are read as boxed longs and unboxed before they reach the view.
     */
    private void applyHoverStartTime(NavigatorView view, JsonMap args) {
        view.setHoverStartTime(args.getLong("hover-start-time").longValue());
    }

    private void applyHoverStayTime(NavigatorView view, JsonMap args) {
        view.setHoverStayTime(args.getLong("hover-stay-time").longValue());
    }

    /**
     * Instead of using a typed getter, the raw value is converted by BooleanParser and unboxed.
     */
    private void applyHoverStopPropagation(NavigatorView view, JsonMap args) {
        view.setHoverStopPropagation(BooleanParser.toBoolean(args.getRaw("hover-stop-propagation")).booleanValue());
    }

    private void applyVersion(NavigatorView view, JsonMap args) {
        view.setVersion(args.getString("version"));
    }

    /**
     * The open type selects the action in NavigatorView.handleClick; with target self, an unlisted
     * value does nothing on click.
     */
    private void applyOpenType(NavigatorView view, JsonMap args) {
        view.setOpenType(args.getString("open-type"));
    }

    private void applyPath(NavigatorView view, JsonMap args) {
        view.setPath(args.getString("path"));
    }

    private void applyShortLink(NavigatorView view, JsonMap args) {
        view.setShortLink(args.getString("short-link"));
    }

    /**
     * Any target other than self sends a click to exit or navigate instead of to in-app routing.
     */
    private void applyTarget(NavigatorView view, JsonMap args) {
        view.setTarget(args.getString("target"));
    }

    private void applyUrl(NavigatorView view, JsonMap args) {
        view.setUrl(args.getString("url"));
    }

    /**
     * Adds nothing to the inherited lookup.
     */
    @Override
    public Object getProperty(NavigatorView view, String key) {
        return super.getProperty(view, key);
    }

}
