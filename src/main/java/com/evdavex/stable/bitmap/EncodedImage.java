package com.evdavex.stable.bitmap;

/**
 * The bytes of an encoded image (PNG, JPEG, WebP) with their MIME type.
 */
public final class EncodedImage
{
	public byte[] data;

	public String mimeType;

	public final boolean isEmpty()
	{
		return this.data == null || this.data.length == 0;
	}
}
