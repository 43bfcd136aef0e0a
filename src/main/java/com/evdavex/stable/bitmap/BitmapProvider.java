package com.evdavex.stable.bitmap;

/**
 * One way of producing the bitmap of an ImageBitmap; null when it cannot.
 */
interface BitmapProvider<T>
{
	T load();
}
