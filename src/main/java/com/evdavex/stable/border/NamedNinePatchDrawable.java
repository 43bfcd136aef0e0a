package com.evdavex.stable.border;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

/**
 * A nine patch drawable whose string representation is its name.
 */
public class NamedNinePatchDrawable extends NinePatchDrawable {

	/** The name. */
	private String name;

	/**
	 * Creates an instance of this class using the system resources.
	 * 
	 * @param bitmap
	 *            the bitmap
	 * @param chunk
	 *            the description of the nine patch
	 * @param padding
	 *            Rect object containing the padding of the nine patch
	 * @param name
	 *            the name
	 */
	public NamedNinePatchDrawable(Bitmap bitmap, byte[] chunk,
			Rect padding, String name) {
		// System resources carry no app-specific density or configuration.
		this(Resources.getSystem(), bitmap, chunk, padding,
				name);

	}

	@Override
	public String toString() {
		// Concatenating with an empty string turns a null name into the text "null" instead of
		// throwing.
		return "" + name;
	}

	/**
	 * Creates an instance of this class with the given resources.
	 * 
	 * @param resources
	 *            the resources
	 * @param bitmap
	 *            the bitmap
	 * @param chunk
	 *            the description of the nine patch
	 * @param padding
	 *            Rect object containing the padding of the nine patch
	 * @param name
	 *            the name
	 */
	public NamedNinePatchDrawable(Resources resources, Bitmap bitmap,
			byte[] chunk, Rect padding, String name) {
		// The name is also passed to NinePatchDrawable as its source name.
		super(resources, bitmap, chunk, padding, name);
		this.name = name;
	}

}
