package com.evdavex.stable.navigator;

import com.evdavex.stable.binding.BaseBinder;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;

/**
 * Represents a JavaScript module for accessing device and app information
 * through the navigator object.
 * It provides an instance of NavigatorProvider for reading the navigator
 * properties.
 */
public class NavigatorModule extends BaseBinder<Navigator> {

    // Provider for navigator property access
    private final NavigatorProvider provider = new NavigatorProvider();

    /**
     * Constructor for the NavigatorModule class.
     *
     * @param context The ModuleContext for this module.
     */
    public NavigatorModule(ModuleContext context) {
        // The same stateless provider is shared by every instance this module returns.
        super(context);
    }

    /**
     * Returns the shared instance of the Navigator class.
     *
     * @param name   The identifier for creation.
     * @param params The JsonMap for additional parameters.
     * @return The shared Navigator instance.
     */
    @Override
    public Navigator create(String name, JsonMap params) {
        // Every creation request returns the one process-wide Navigator, so name and params are
        // ignored.
        return Navigator.getInstance();
    }

    /**
     * Releases an instance of the Navigator class.
     *
     * @param navigator The Navigator instance to be released.
     */
    @Override
    public void detachView(Navigator navigator) {
    }

    /**
     * Retrieves the accessor for the Navigator instance.
     *
     * @param navigator The Navigator instance for which to retrieve the accessor.
     * @return The accessor for the specified Navigator instance.
     */
    @Override
    public Accessor<Navigator> getAccessor(Navigator navigator) {
        // One accessor serves all instances, because there is only ever one Navigator.
        return provider;
    }

    /**
     * Retrieves the module name of this class.
     *
     * @return The module name of this class.
     */
    @Override
    public String getName() {
        return "$navigator";
    }
}
