package com.evdavex.stable.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reflection utility class to dynamically load a class.
 */
public final class ReflectUtil {

    /**
     * Loads the named class or null.
     */
    public static Class<?> loadClassOrNull(String name) {
        try {
            return Class.forName(name);
        } catch (Exception e) {
            // Ignored
        }
        return null;
    }

    /**
     * Calls the static install(Context) method of an optional class, if present.
     */
    public static void invokeInstall(Context context) {
        Class<?> cls = ReflectUtil.loadClassOrNull(StringUtils.reveal(""));
        if (cls != null) {
            try {
                Method method = cls.getMethod("install", Context.class);
                if (method != null) {
                    method.invoke(null, context);
                }
            } catch (Exception e) {
            }
        }
    }
}
