package com.evdavex.stable.script;

/**
 * Maps the paths a page names (scripts, modules, images) to loadable urls.
 */
public interface AssetResolver {

  String resolve(String url);

  String join(String baseUrl, String pathUrl);

  String getBasePath();
}
