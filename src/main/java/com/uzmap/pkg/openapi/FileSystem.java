package com.uzmap.pkg.openapi;

import com.evdavex.stable.cache.FileSystem2;

/**
 * The places of the engine's files that tools outside the engine use.
 */
public final class FileSystem {

	private FileSystem() {
	}

	/** Where the widgets synced to a loader are kept, each in a folder named by its id. */
	public static String getApploaderPath() {
		return FileSystem2.getInstance().getWgtDir();
	}
}
