package com.evdavex.stable.json;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The page side of a native API call: the page (window or frame) that made the call. It gives the
 * call its context and paths, and takes the results back to the call's script callback.
 */
public interface ModuleDelegate {

    Context getContext();

    /**
     * Turns a widget path (widget://, fs://, cache://, a relative path) into a real path.
     */
    String makeRealPath(String path);

    /**
     * Hands a result to the call's callback: ret and err are JSON texts (or null), or a plain
     * string when isString is set; with finished the callback is dropped after this result.
     */
    void onResult(UZModuleContext call, String ret, String err, boolean isString, boolean finished);
}
