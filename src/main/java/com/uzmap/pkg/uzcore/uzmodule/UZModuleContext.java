package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.frame.UrlUtil;
import com.evdavex.stable.json.JsonObjectContext;
import com.evdavex.stable.json.ModuleDelegate;
import com.evdavex.stable.query.JsonContext;

import org.json.JSONObject;

/**
 * The call context of a native API: the JSON arguments the page passed (read with the opt*
 * getters) and the way back to the page. success and error hand the result to the delegate,
 * which calls the call's script callback; after interrupt() no result is delivered any more.
 */
public class UZModuleContext extends JsonObjectContext {

    private ModuleDelegate delegate;
    private boolean interrupted;

    public UZModuleContext() {
    }

    /**
     * Unparsable or empty arguments give an empty call (empty() is true).
     */
    public UZModuleContext(String json, ModuleDelegate delegate) {
        super(parseObject(json));
        this.delegate = delegate;
    }

    /**
     * A call on arguments already read (a null JsonContext gives an empty call).
     */
    public UZModuleContext(JsonContext args, ModuleDelegate delegate) {
        super(args != null ? args.asJSONObject() : null);
        this.delegate = delegate;
    }

    private static JSONObject parseObject(String json) {
        try {
            return json != null && json.length() > 0 ? new JSONObject(json) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public final ModuleDelegate getDelegate() {
        return delegate;
    }

    /**
     * True when the call has no arguments at all.
     */
    public final boolean empty() {
        return length() == 0;
    }

    public Context getContext() {
        if (delegate != null && delegate.getContext() != null) {
            return delegate.getContext();
        }
        return AppContext.getAppContext();
    }

    public String makeRealPath(String path) {
        if (delegate != null) {
            return delegate.makeRealPath(path);
        }
        return UrlUtil.resolveWidgetUrl(path, null);
    }

    /**
     * Stops the call: later results are dropped.
     */
    public void interrupt() {
        interrupted = true;
    }

    public final boolean isInterrupted() {
        return interrupted;
    }

    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void success(JSONObject ret, boolean finished) {
        deliver(ret != null ? ret.toString() : null, null, false, finished);
    }

    /**
     * With isString the text goes to the callback as a string, else as JSON.
     */
    public void success(String ret, boolean isString, boolean finished) {
        deliver(ret, null, isString, finished);
    }

    public void error(JSONObject err) {
        error(null, err, true);
    }

    public void error(JSONObject ret, JSONObject err, boolean finished) {
        deliver(ret != null ? ret.toString() : null, err != null ? err.toString() : null, false, finished);
    }

    private void deliver(String ret, String err, boolean isString, boolean finished) {
        if (interrupted || delegate == null) {
            return;
        }
        if (finished) {
            interrupted = true;
        }
        delegate.onResult(this, ret, err, isString, finished);
    }
}
