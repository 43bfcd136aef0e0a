/*
 * Supplies a copy of a canvas view's current bitmap, cropped and scaled by the owning loader; with
 * no canvas bitmap it returns null, which LoadTask reports as a failure.
 */
package com.evdavex.stable.bitmap;

import android.graphics.Bitmap;

import com.evdavex.stable.canvas.CanvasView;

final class ByteSourceLoader implements BitmapProvider<Bitmap>
{
	final BitmapLoader loader;

	final CanvasView source;

	ByteSourceLoader(BitmapLoader loader, CanvasView canvasView)
	{
		this.loader = loader;
		this.source = canvasView;
	}

	@Override
	public final Bitmap load()
	{
		Bitmap bitmap = this.loader.copyBitmap(this.source.getBitmap());
		if (bitmap == null) {
			return null;
		}
		return this.loader.cropAndScale(bitmap);
	}
}
