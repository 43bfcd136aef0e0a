package com.uzmap.pkg.uzapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands the app's files to other apps (installers, cameras, viewers) as content: URIs.
 */
public class DataProvider extends FileProvider {

	public static String authorityOf(Context context) {
		return context.getPackageName() + ".dataprovider";
	}

	public static Uri getFileUri(Context context, File file) {
		return FileProvider.getUriForFile(context, authorityOf(context), file);
	}

	/** Points the intent at the file, readable (and writable when asked) by its receiver. */
	public static void setIntentDataAndType(Context context, Intent intent, String type, File file,
			boolean writable) {
		intent.setDataAndType(getFileUri(context, file), type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (writable) {
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}
}
