/*
 * Turns page navigation calls into numbered host messages carrying the call's JSON arguments.
 * Open-page and relaunch calls rewrite the arguments first, while back and tab switches pass them
 * through untouched. A redirect is an open followed, after a delay, by a back message. Every
 * rewrite parses a copy of the argument text and falls back to the unmodified text if parsing or
 * the lookup of the "arg" object fails.
 */
package com.evdavex.stable.module2;

import com.evdavex.stable.host.ModuleHost;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationModule extends BaseModule {

    public NavigationModule(ModuleHost host) {
        super(host);
    }

    @Override
    public boolean supports(String name) {
        switch (name) {
            case "navigateTo":
            case "navigateBack":
            case "redirectTo":
            case "reLaunch":
            case "switchTab":
                return true;
            default:
                return false;
        }
    }

    @Override
    public ModuleResult handle(String name, ApiInvocation call, boolean sync) {
        switch (name) {
            case "navigateTo":
                navigateTo(call);
                return null;

            case "navigateBack":
                navigateBack(call);
                return null;

            case "redirectTo":
                redirectTo(call);
                return null;

            case "reLaunch":
                reLaunch(call);
                return null;

            case "switchTab":
                switchTab(call);
                return null;
        }
        return null;
    }

    private void navigateTo(ApiInvocation call) {
        host.sendMessage(112, withNavigateToOpen(call.getArgsJson()));
    }

    private void navigateBack(ApiInvocation call) {
        host.sendMessage(12, call.getArgsJson());
    }

    private void redirectTo(ApiInvocation call) {
        navigateTo(call);
        // 打开新页面后延迟关闭当前页面（无动画）
        host.runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                // The close message is built fresh, without the caller's arguments, so it only
                // sets the animation type to none.
                host.sendMessage(12, buildNoAnimationArgs());
            }
        }, 400);
    }

    private void reLaunch(ApiInvocation call) {
        host.sendMessage(126, withPageName(call.getArgsJson(), "root"));
    }

    private void switchTab(ApiInvocation call) {
        host.sendMessage(114, call.getArgsJson());
    }

    /**
     * Example: {"arg":{"url":"a.html"}} with name root becomes
     * {"arg":{"url":"a.html","animation":{"type":"none"},"name":"root"}}. An existing animation or
     * name under arg is overwritten.
     */
    private static String withPageName(String args, String name) {
        try {
            JSONObject obj = new JSONObject(args);
            JSONObject arg = obj.getJSONObject("arg");
            JSONObject animation = new JSONObject();
            animation.put("type", "none");
            arg.put("animation", animation);
            arg.put("name", name);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return args;
    }

    /**
     * Produces {"arg":{"animation":{"type":"none"}}}, used as the argument of the delayed back
     * message in redirectTo.
     */
    private static String buildNoAnimationArgs() {
        JSONObject args = new JSONObject();
        try {
            JSONObject arg = new JSONObject();
            JSONObject animation = new JSONObject();
            animation.put("type", "none");
            arg.put("animation", animation);
            args.put("arg", arg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return args.toString();
    }

    /**
     * Example: {"arg":{"url":"a.html"}} gains "navigationBar":{} and "navigateToOpen":true under
     * arg, while an existing navigationBar is kept as it is. Text that is not a JSON object with
     * an "arg" object is returned unchanged.
     */
    private static String withNavigateToOpen(String args) {
        try {
            JSONObject obj = new JSONObject(args);
            JSONObject arg = obj.getJSONObject("arg");
            if (!arg.has("navigationBar")) {
                arg.put("navigationBar", new JSONObject());
            }
            arg.put("navigateToOpen", true);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return args;
    }
}
