/*
 * Routes a page call to the module that claims its apiMethodName. The module list is built once in
 * the constructor. dispatch runs the async path and drops the return value, while dispatchSync
 * hands back the module's ModuleResult, or null when no module claims the name.
 */
package com.evdavex.stable.module2;

import com.evdavex.stable.host.ModuleHost;
import com.evdavex.stable.webpage.FrameHost;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块分发器：按 apiMethodName 找到对应模块并调用
 */
public class ModuleDispatcher {

    private ModuleHost host;
    private List<BaseModule> modules;

    public ModuleDispatcher(ModuleHost host, FrameHost frameHost) {
        this.host = host;
        registerModules();
    }

    public final void dispatch(ApiInvocation call) {
        String method = call.optString("apiMethodName");
        BaseModule module = findModule(method);
        if (module != null) {
            module.handle(method, call, false);
        }
    }

    public final ModuleResult dispatchSync(ApiInvocation call) {
        String method = call.optString("apiMethodName");
        BaseModule module = findModule(method);
        if (module != null) {
            return module.handle(method, call, true);
        }
        return null;
    }

    /**
     * Order matters, because findModule returns the first module whose supports accepts the name.
     */
    private void registerModules() {
        modules = new ArrayList<>();
        modules.add(new NetworkModule(host));
        modules.add(new NavigationModule(host));
        modules.add(new MiscModule(host));
        modules.add(new SystemInfoModule(host));
        modules.add(new StorageModule(host));
        modules.add(new DeviceControlModule(host));
    }

    private BaseModule findModule(String method) {
        // This is checked before any supports call, since the modules switch on the name and a
        // switch on a null String throws NullPointerException.
        if (method == null) return null;
        for (BaseModule module : modules) {
            if (module.supports(method)) {
                return module;
            }
        }
        return null;
    }
}
