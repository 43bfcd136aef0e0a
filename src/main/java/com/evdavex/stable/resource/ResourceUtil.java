package com.evdavex.stable.resource;

import android.content.Context;

import com.evdavex.stable.config.AppConfig;
import com.evdavex.stable.config2.ConfigInfo;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.util.MimeUtil;
import com.evdavex.stable.util.PathUtils;

public class ResourceUtil {
	/**
	 * Static initializer runs once per class load; buildAppKey is called here, so AppConfig must
	 * already hold the cloud key when this class is first touched.
	 */
	static String appKey = com.uzmap.pkg.uzcore.external.a.b(new Object())
			+ buildAppKey();
	static final int[] keyBytes = new int[] { 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00 };
	static String cachedKey = null;

	/**
	 * Decode bytes through the engine's external codec
	 * 
	 * @param data
	 *            source bytes
	 * @return decoded bytes
	 */
	public static byte[] inflate(byte[] data) {
		byte[] in = com.uzmap.pkg.uzcore.external.a.a(data, null);
		return in;
	}

	/**
	 * Web files (js, css, html) are the ones a package can carry encoded.
	 */
	public static boolean isBundled(String url) {
		return MimeUtil.isWebExtension(MimeUtil.getFileExtension(url));
	}

	/**
	 * Only URLs starting with "file" are rewritten; any other scheme is returned unchanged. A null
	 * url throws.
	 */
	public static String resolveFileUrl(String url) {
		String u = url;
		if (url.startsWith("file")) {
			u = ContentUrls.toContentsUrl(url);
		}
		return u;
	}

	/**
	 * Normalize the URL of the reference and, when it needs resolving, map a
	 * file URL to a contents URL
	 * 
	 * @param urlRef
	 *            URL reference
	 */
	public static void resolveSource(ConfigInfo urlRef) {
		if (urlRef == null || urlRef.getUrl() == null) {
			return;
		}
		urlRef.setUrl(PathUtils.resolvePath(urlRef.getUrl()));
		// The normalized URL is kept even when resolving fails; a failed resolve leaves it
		// unchanged rather than nulling it.
		if (urlRef.needsResolve) {
			String resolvedUrl = null;
			try {
				resolvedUrl = resolveFileUrl(urlRef.getUrl());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (resolvedUrl != null) {
				urlRef.setUrl(resolvedUrl);
			}
		}
	}

	/**
	 * Decide if any of the first six header bytes is negative
	 * 
	 * @param data
	 *            Header data
	 * @return True if one is negative, False otherwise or on short/null data
	 */
	public static boolean isCompressed(byte[] data) {
		try {
			// Only the first six bytes are checked; data shorter than six bytes, or null, falls
			// into the catch and yields false unless an earlier byte was negative.
			for (int i = 0; i < 6; i++) {
				if (data[i] < 0) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The same check on the bytes of a text.
	 */
	public static boolean isCompressed(String text) {
		return text != null && isCompressed(text.getBytes());
	}

	/**
	 * Hidden names stay hidden: the text is returned as given.
	 */
	public static String decodeString(String src) {
		return src;
	}

	public static boolean isSupported(Context context) {
		// Returns false whenever smode is off, regardless of WebView support or connectivity.
		if (!AppConfig.isSmodeEnabled()) {
			return false;
		}
		boolean supported = WebViewSupport.isEnabled(context);
		boolean online = AppEnv.peekInstance().isOnline();
		supported = supported || online;
		return supported;
	}

	/**
	 * A 10-character key is used as is; otherwise it is split into ten 2-character pairs and the
	 * even-indexed pairs are joined, so a 20-character "AABBCCDDEEFFGGHHIIJJ" becomes
	 * "AACCEEGGII". Keys shorter than 20 characters (other than 10) throw.
	 */
	private static String buildAppKey() {
		if (cachedKey != null) {
			return cachedKey;
		}
		String src = AppConfig.getCloudKey();
		if (10 == src.length()) {
			cachedKey = src;
			return cachedKey;
		}
		String[] chars = new String[5 * 2];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = src.substring(i * 2, i * 2 + 2);
		}
		StringBuffer b = new StringBuffer();
		b.append(chars[0]).append(chars[2]).append(chars[4]).append(chars[6])
				.append(chars[8]);
		cachedKey = b.toString();
		return cachedKey;
	}
}
