package com.evdavex.stable.module2;

import com.evdavex.stable.json.ModuleDelegate;
import com.evdavex.stable.query.JsonContext;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API call of a page: its arguments, with the API's name under "apiMethodName", and the way
 * back to the page's callback. It is also the delegate of the calls it hands on to the engine's
 * helpers (built from its arguments), whose results then reach this call's callback.
 */
public class ApiInvocation extends UZModuleContext implements ModuleDelegate {

    public ApiInvocation(String json, ModuleDelegate delegate) {
        super(json, delegate);
    }

    public JsonContext getJSONContext() {
        return this;
    }

    /**
     * The arguments as the window stack takes them: {"arg": {...}}.
     */
    public String getArgsJson() {
        JSONObject args = new JSONObject();
        try {
            args.put("arg", asJSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return args.toString();
    }

    @Override
    public void onResult(UZModuleContext call, String ret, String err, boolean isString, boolean finished) {
        if (isInterrupted() || getDelegate() == null) {
            return;
        }
        if (finished) {
            interrupt();
        }
        getDelegate().onResult(this, ret, err, isString, finished);
    }
}
