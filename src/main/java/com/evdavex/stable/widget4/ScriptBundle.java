/*
 * Gathers the scripts a widget page runs into one ordered map. A framework script is read once
 * from the app's assets, decrypted, and kept in a static field shared by every instance. An API
 * script comes from the script package. The script at this bundle's url is then read over HTTP for
 * network urls, or through the image loader's cached path otherwise. Because the map keeps
 * insertion order, library scripts always come before the page script.
 */
package com.evdavex.stable.widget4;

import com.evdavex.stable.crypto.DataCipher;
import com.evdavex.stable.crypto.TextCodec;
import com.evdavex.stable.image.ImageLoader;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.PathUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Script bundle facility
 */
public class ScriptBundle {
	private static String cachedScript;
	private String url;
	private boolean needsReload = true;
	/**
	 * The asset name is held encoded and turned into text once, when the class loads.
	 */
	private final static String encodedPath = TextCodec.decodeText("YXZtLm1pbi5qcy5zZWM=");

	/**
	 * Constructor
	 * 
	 * @param url
	 *            url of the script, "contents:" is mapped to "file:"
	 */
	public ScriptBundle(String url) {
		this.url = url;
		this.url = url.replaceFirst("contents:", "file:");
	}

	private static String readScript(String name) {
		String content = null;
		// Any failure, remote or local, is swallowed, and the caller gets null.
		try {
			if (PathUtils.isNetworkUrl(name)) {
				content = fetchRemote(name);
			} else {
				content = ImageLoader.resolveCachedPath(name);
			}
		} catch (Exception e) {
		}
		return content;
	}

	private static String fetchRemote(String url) {
		String content = null;
		try {
			content = AsyncLoader.readText(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return content;
	}

	private static String resolveUri(String url) {
		try {
			String file = url;
			if (!PathUtils.hasUriScheme(url)) {
				file = "file:///android_asset/" + url;
			}
			URI refURI = new URI(file);
			URI relativePhysicFi = refURI.normalize();
			file = relativePhysicFi.toString();
			return file;
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Build the ordered set of bundled library scripts plus the script at this
	 * bundle's url
	 * 
	 * @return script name to script content
	 */
	public final Map<String, String> buildScripts() {
		Map<String, String> d = new LinkedHashMap<String, String>();
		ensureLoaded();
		if (cachedScript != null) {
			d.put("avm.js", cachedScript);
		}
		String script = com.evdavex.stable.script.ScriptBundle.getScript();
		if (script != null) {
			d.put("$api.js", script);
		}
		// The page script alone is not enough: this throws only when neither library script could
		// be loaded.
		if (d.isEmpty()) {
			throw new RuntimeException("Could not load avm.js file from local!");
		}
		if (url != null) {
			String remoteUrl = resolveUri(url);
			String content = readScript(remoteUrl);
			if (content != null) {
				// The page script is keyed by its last two path segments, not by the full url.
				d.put(shortPath(remoteUrl), content);
			}
		}
		if (d.size() < 2) {
			needsReload = true;
		}
		return d;
	}

	private String shortPath(String u) {
		try {
			String tempUrl = u;
			String share = java.io.File.separator;
			String[] paths = tempUrl.split(share);
			if (paths != null && paths.length != 0) {
				if (paths.length <= 2) {
					tempUrl = paths[0]
							+ ((2 == paths.length) ? share + paths[1] : "");
				} else {
					tempUrl = paths[paths.length - 2] + share
							+ paths[paths.length - 1];
				}
			}
			return tempUrl;
		} catch (Exception e) {
		}
		return u;
	}

	private static void ensureLoaded() {
		// A failed load leaves cachedScript null, so the next call tries again.
		if (cachedScript != null) {
			return;
		}
		String url = resolveUri("dist/" + encodedPath);
		cachedScript = decodeBody(url);
	}

	private static String decodeBody(String url) {
		byte[] src = IoUtils.readBytesFromPath(url);
		// A missing framework asset is skipped.
		if (src == null) {
			return null;
		}
		String body = DataCipher.decryptUtf8(src);
		return body;
	}
}
