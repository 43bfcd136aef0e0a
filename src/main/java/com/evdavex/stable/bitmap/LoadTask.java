/*
 * Runs one bitmap provider for its owning loader, stores the bitmap on the owner and sends its
 * width and height to the success callback in a map.
 */
package com.evdavex.stable.bitmap;

import android.graphics.Bitmap;

import com.evdavex.stable.script.FunctionInvoker;

import java.util.Hashtable;
import java.util.Map;

final class LoadTask
{
	final FunctionInvoker callback;

	final BitmapProvider<Bitmap> loader;

	final BitmapLoader owner;

	LoadTask(BitmapLoader bitmapLoader, BitmapProvider<Bitmap> bitmap,
	         FunctionInvoker callbackFunc)
	{
		this.owner = bitmapLoader;
		this.loader = bitmap;
		this.callback = callbackFunc;
	}

	public final Object run()
	{
		Bitmap bitmap = loader.load();
		if (bitmap == null)
		{
			// Thrown to runLoad, which passes the message to the error callback; the owner's
			// previous bitmap stays in place.
			throw new IllegalStateException("Could not load ImageBitmap");
		}
		this.owner.setBitmap(bitmap);

		Map map = new Hashtable();

		map.put("width", bitmap.getWidth());
		map.put("height", bitmap.getHeight());

		Object[] args = {map};

		this.callback.callAsync(args);

		return true;
	}
}
