/*
 * Creates a ScriptModule for a ScriptSource, using an asset resolver built from the app's assets,
 * the source name and its URIs, and returns the module's runtime context. start then runs that
 * module, so createLauncher must be called first.
 */
package com.evdavex.stable.script;

import android.content.Context;
import android.net.Uri;

import com.evdavex.stable.image.AssetUrlResolver;
import com.evdavex.stable.log.StageTimer;
import com.evdavex.stable.referer.AndroidReferer;
import com.evdavex.stable.referer.ModuleContext;

import java.util.List;

public class ScriptLauncher {

  private AndroidReferer config;
  private AssetResolver assetSource;
  private ScriptModule module;

  public ScriptLauncher(AndroidReferer config) {
    this.config = config;
  }

  public void start() {
    module.start();
  }

  public ModuleContext createLauncher(ScriptSource source) {
    ScriptModule module = this.createModule(source);
    StageTimer.getInstance().mark("create launcher");
    // The runtime is built before the module is stored, so start never finds a module whose engine
    // and logger are unset.
    ModuleContext context = module.getRuntime(config);
    this.module = module;
    StageTimer.getInstance().mark("launcher inited");
    return context;
  }

  private ScriptModule createModule(ScriptSource source) {
    AssetResolver assetSource = createAssetSource(config.getContext(), source);
    this.assetSource = assetSource;
    return new ScriptModule(source, assetSource);
  }

  private AssetResolver createAssetSource(Context context, ScriptSource source) {
    String file = source.getName();
    List<Uri> uris = source.getUris();
    return new AssetUrlResolver(context.getAssets(), file, uris);
  }
}
