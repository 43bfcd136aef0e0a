package com.evdavex.stable.bitmap;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

/**
 * Decodes an ImageDecoder source, applying the loader's crop and size.
 */
final class ImageSourceBitmapProvider implements BitmapProvider<Bitmap>
{
	final BitmapLoader loader;

	final ImageDecoder.Source source;

	ImageSourceBitmapProvider(BitmapLoader loader, ImageDecoder.Source source)
	{
		this.loader = loader;
		this.source = source;
	}

	@Override
	public final Bitmap load()
	{
		return this.loader.decodeSource(this.source);
	}
}
