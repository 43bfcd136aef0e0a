package com.evdavex.stable.resource;

import android.os.Build;

import com.evdavex.stable.cache.FileSystem2;
import com.evdavex.stable.config.AppConfig;

/**
 * Helpers for contents urls
 */
public class ContentUrls {
	/**
	 * Get physical file url from contents url
	 * 
	 * @return physical file url
	 */
	public static final String toFileUrl(String contentsUrl) {
		String file = contentsUrl;
		boolean support = AppConfig.isSmodeEnabled();
		if (support) {
			// Conversion happens only when smode is enabled and the URL uses the "contents:"
			// scheme; otherwise the input is returned unchanged.
			if (file.startsWith("contents:")) {
				if (Build.VERSION.SDK_INT > 10) {
					int k = FileSystem2.getInstance().indexOfPath(file);
					if (k > 0) {
						file = "contents://" + file.substring(k);
					}
				}
				file = file.replaceFirst("contents:", "file:");
			}
		}
		return file;
	}

	/**
	 * Just reverse operation of toFileUrl(...)
	 * 
	 * @param fileUrl
	 *            physical file url
	 * @return contents url
	 */
	public static final String toContentsUrl(String fileUrl) {
		// Anchored to the start, so only a leading "file:" is replaced.
		return fileUrl.replaceFirst("^file:", "contents:");
	}

	/**
	 * Get prefix of file URL
	 * 
	 * @return prefix of file URL
	 */
	public static final String fileScheme() {
		return "file:";
	}
}
