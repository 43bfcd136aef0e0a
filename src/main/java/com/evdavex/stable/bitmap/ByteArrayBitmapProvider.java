package com.evdavex.stable.bitmap;

import android.graphics.Bitmap;

/**
 * Decodes encoded image bytes with BitmapFactory, applying the loader's crop and size.
 */
final class ByteArrayBitmapProvider implements BitmapProvider<Bitmap>
{
	final BitmapLoader loader;

	final byte[] bytes;

	ByteArrayBitmapProvider(BitmapLoader loader, byte[] bytes)
	{
		this.loader = loader;
		this.bytes = bytes;
	}

	@Override
	public final Bitmap load()
	{
		return this.loader.decodeBytes(this.bytes);
	}
}
