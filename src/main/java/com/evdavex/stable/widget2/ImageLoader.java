package com.evdavex.stable.widget2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.image2.ImageManager;
import com.evdavex.stable.image2.ImageResult;

/**
 * Reads the images of the engine's own views (icons of bars and buttons) from widget files at
 * once, and limits the age of the downloaded images kept on disk.
 */
public final class ImageLoader {

	private ImageLoader() {
	}

	/** The image at a path, decoded; null when it can't be read. */
	public static Bitmap loadBitmap(String path) {
		ImageResult result = BitmapCodec.decodeFile(path);
		if (result == null) {
			return null;
		}
		if (result.isBitmap()) {
			return result.getBitmap();
		}
		byte[] data = result.getRawBytes();
		return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
	}

	public static Drawable loadDrawable(String path, Context context) {
		Bitmap bitmap = loadBitmap(path);
		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}

	/** Downloaded images older than the cutoff (ms) are dropped; -1 drops all. */
	public static void setCacheLimit(long cutoffMs) {
		ImageManager.getDefault().setMaxAge(cutoffMs);
	}
}
