/*
 * Supplies a copy of another loader's stored bitmap, cropped and scaled with this loader's region
 * and size; null when the source holds none, which LoadTask treats as failure.
 */
package com.evdavex.stable.bitmap;

import android.graphics.Bitmap;

final class DecodedBitmapLoader
		implements BitmapProvider<Bitmap>
{
	final BitmapLoader loader;

	final BitmapLoader source;

	DecodedBitmapLoader(BitmapLoader bitmapLoader, BitmapLoader other)
	{
		this.loader = bitmapLoader;
		this.source = other;
	}

	@Override
	public final Bitmap load()
	{
		Bitmap copied = this.loader.copyBitmap(this.source.getBitmap());
		if (copied == null) {
			return null;
		}
		return this.loader.cropAndScale(copied);
	}
}
