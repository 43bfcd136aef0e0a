package com.evdavex.stable.bitmap;

import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.util.Size;

/**
 * Sets up an ImageDecoder once the image size is known: a software bitmap, the crop region, and
 * (below HIGH quality) the target size, so the decoder scales while decoding.
 */
final class DecodeHeaderListener implements ImageDecoder.OnHeaderDecodedListener
{
	final BitmapLoader loader;

	DecodeHeaderListener(BitmapLoader loader)
	{
		this.loader = loader;
	}

	@Override
	public final void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source)
	{
		decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
		Size full = info.getSize();
		Rect region = this.loader.getRegion();
		int sourceWidth = region != null ? region.width() : full.getWidth();
		int sourceHeight = region != null ? region.height() : full.getHeight();
		Size target = null;
		if (this.loader.getQuality() != BitmapLoader.ScaleQuality.HIGH)
		{
			target = this.loader.computeSize(sourceWidth, sourceHeight);
		}
		if (target == null)
		{
			if (region != null)
			{
				decoder.setCrop(region);
			}
			return;
		}
		// The decoder scales the whole image first and crops afterwards, so the region is scaled
		// along with it.
		float scaleX = (float) target.getWidth() / sourceWidth;
		float scaleY = (float) target.getHeight() / sourceHeight;
		decoder.setTargetSize(Math.max(1, Math.round(full.getWidth() * scaleX)),
				Math.max(1, Math.round(full.getHeight() * scaleY)));
		if (region != null)
		{
			decoder.setCrop(new Rect(Math.round(region.left * scaleX), Math.round(region.top * scaleY),
					Math.round(region.left * scaleX) + target.getWidth(), Math.round(region.top * scaleY) + target.getHeight()));
		}
	}
}
