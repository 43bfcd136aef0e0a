/*
 * Routes attribute binding and property reads for a view to the Accessor that subclasses return
 * from getAccessor, skipping both when it is null. It also exposes the host module context and
 * that host's object store, so subclasses can look up services by key and type.
 */
package com.evdavex.stable.binding;

import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.registry.AttributeBinder;
import com.evdavex.stable.registry.ObjectStore;

public abstract class BaseBinder<T> extends AttributeBinder<T> {
    private final ModuleContext host;

    public BaseBinder(ModuleContext host) {
        this.host = host;
    }

    @Override
    public void applyAttributes(String key, T view, JsonMap value) {
        // A null map or one with no entries is ignored, so the accessor is not even looked up.
        if (value != null && !value.hasNoEntries()) {
            Accessor<T> accessor = getAccessor(view);
            if (accessor != null) {
                accessor.onBindView(view, value);
            }
        }
    }

    public final ObjectStore getRegistry() {
        return host.getObjectStore();
    }

    protected final ModuleContext getHost() {
        return host;
    }

    @Override
    public final Object getProperty(T view, String key) {
        final Accessor<T> accessor = getAccessor(view);
        if (accessor != null) {
            return accessor.getProperty(view, key);
        }
        return null;
    }

    public final <O> O getService(String key, Class<O> objectType) {
        return getRegistry().getObject(key, objectType);
    }
}
