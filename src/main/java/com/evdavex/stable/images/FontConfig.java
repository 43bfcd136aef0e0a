/*
 * Loads a font resource as a string from a file URL built from a request key, wraps it in a
 * Typeface_Holder, and exposes the shared typeface table kept by FontRegistry.
 */
package com.evdavex.stable.images;

import android.content.Context;
import android.graphics.Typeface;

import com.evdavex.stable.resource.ContentUrls;
import com.evdavex.stable.resource.ResourceUtil;
import com.evdavex.stable.webclient.ResourceLoader;
import com.evdavex.stable.webframe.SdkLauncher;

import java.util.Map;

public class FontConfig {
    private boolean encrypted;

    public FontConfig(Context context) {
        encrypted = false;
        withContext(context);
    }

    public final void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public final java.lang.String encode(String s) {
        return ContentUrls.toFileUrl(s);
    }

    public final Typeface_Holder encodeObject(TypefaceKey httpRequest) {
        String fontUrl = encode(httpRequest.toString());
        // The second argument is true only when encrypted is set and ResourceUtil reports the
        // decoded URL as compressed; the third is true while SdkLauncher is not active.
        String str = ResourceLoader.loadString(fontUrl, !encrypted ? false : ResourceUtil.isCompressed(ResourceUtil.decodeString(fontUrl)), !SdkLauncher.isActive());
        // Returns null when the loader yields nothing, so callers must check before use.
        if (str != null) {
            return new Typeface_Holder(str);
        }
        return null;
    }

    public Map<String, Typeface> getTypefaces() {
        // Returns the registry's own table rather than a copy, so changes made through it reach
        // every user of FontRegistry.
        return FontRegistry.getTypefaces();
    }

    public FontConfig withContext(Context context) {
        return this;
    }
}
