/*
 * Script binding named "$storage". create builds one Storage per instance from the "type"
 * parameter. callMethod dispatches getItem, setItem, removeItem and clear by name to that
 * instance, reading "key" and "value" from the JSON parameters. Detaching an instance calls its
 * destroy.
 */
package com.evdavex.stable.storage;

import com.evdavex.stable.binding.BaseBinder;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;

public class StorageModule extends BaseBinder<Storage> {

    /**
     * One accessor object is returned for every instance, whichever instance is passed.
     */
    private final StorageAccessor accessor = new StorageAccessor();

    public StorageModule(ModuleContext context) {
        super(context);
    }

    @Override
    public Accessor<Storage> getAccessor(Storage instance) {
        return accessor;
    }

    @Override
    public Storage create(String name, JsonMap params) {
        // Any type other than "session" ends up as a LocalStorage, per StorageType.fromValue.
        String type = params.getString("type");
        return Storage.StorageFactory.create(type, getHost());
    }

    protected void setItem(Storage instance, JsonMap params) {
        String key = params.getString("key");
        String value = params.getString("value");
        instance.setValue(key, value);
    }

    protected void removeItem(Storage instance, JsonMap params) {
        String key = params.getString("key");
        instance.removeValue(key);
    }

    @Override
    public Object callMethod(Storage instance, String name, JsonMap params, JsEmitter jsEmitter) {

        // Only getItem produces a value. The other three commands and any unrecognised name fall
        // through to return null, and unknown names change nothing.
        switch (name) {
            case "getItem":
                return getItem(instance, params);
            case "clear":
                clearStorage(instance);
                break;
            case "removeItem":
                removeItem(instance, params);
                break;
            case "setItem":
                setItem(instance, params);
                break;
        }

        return null;
    }

    @Override
    public void detachView(Storage instance) {

        // Both implementations shown have an empty destroy, so detaching releases nothing further.
        instance.destroy();
    }

    protected String getItem(Storage instance, JsonMap params) {
        String key = params.getString("key");
        return instance.getValue(key);
    }

    protected void clearStorage(Storage instance) {
        instance.clear();
    }

    @Override
    public String getName() {
        return "$storage";
    }
}
