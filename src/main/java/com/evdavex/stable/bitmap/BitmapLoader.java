/*
 * Builds a Bitmap for script code from an encoded buffer, raw RGBA pixels, another loader's bitmap
 * or a canvas, with an optional crop region and target size. Each path except loadPixels wraps a
 * provider in runLoad, whose LoadTask stores the result through setBitmap and sends its width and
 * height to the success callback. Encoded bytes get a sampled decode sized by decodeOptions and
 * then an exact resize in scaleTo, while bitmaps already in memory go through cropAndScale.
 */
package com.evdavex.stable.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.os.Build;
import android.util.Size;

import com.evdavex.stable.canvas.CanvasView;
import com.evdavex.stable.container.BitmapHolder;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.FunctionInvoker;
import com.evdavex.stable.script.V8BufferUtils;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8TypedArray;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

public final class BitmapLoader implements BitmapHolder
{
	public static enum ScaleQuality
	{
		PIXELATED("pixelated"),

		LOW("low"),

		MEDIUM("medium"),

		HIGH("high");

		private final String label;

		private ScaleQuality(String label)
		{
			this.label = label;
		}

		/**
		 * Labels match case-sensitively; a null or unknown label falls back to LOW.
		 */
		public static final ScaleQuality fromLabel(String label)
		{
			for (ScaleQuality quality : values())
			{
				if (quality.label.equals(label))
				{
					return quality;
				}
			}
			return LOW;
		}
	}

	final ModuleContext runtime;

	private Bitmap bitmap;

	private final Rect region;

	/**
	 * Target size; either side may be null and computeSize derives it from the other, while both
	 * null means no resize.
	 */
	private final Integer width;

	private final Integer height;

	private final ScaleQuality quality;

	public BitmapLoader(ModuleContext runtime, Rect region,
	                    Integer width, Integer height, ScaleQuality quality)
	{
		this.runtime = runtime;
		this.region = region;
		this.width = width;
		this.height = height;
		this.quality = quality;
	}

	public final void loadFromBuffer(V8ArrayBuffer buffer, FunctionInvoker onSuccess, FunctionInvoker onError)
	{
		BitmapProvider<Bitmap> provider;
		// ImageDecoder needs API 28 (P); older devices get the buffer as a byte array for
		// BitmapFactory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			ImageDecoder.Source source = ImageDecoder.createSource(V8BufferUtils.toByteBuffer(buffer));

			provider = new ImageSourceBitmapProvider(this, source);
		}
		else
		{
			provider = new ByteArrayBitmapProvider(this, V8BufferUtils.toBytes(buffer));
		}
		runLoad(provider, onSuccess, onError);
	}

	public final Rect getRegion()
	{
		return this.region;
	}

	public final ScaleQuality getQuality()
	{
		return this.quality;
	}

	public final void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	@Override
	public final Bitmap getBitmap()
	{
		return this.bitmap;
	}

	private final Bitmap scaleTo(Bitmap bitmap)
	{
		// A null size means neither target side was given, so the bitmap comes back unchanged.
		Size size = computeSize(
				bitmap.getWidth(), bitmap.getHeight());
		if (size != null)
		{
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size.getWidth(),
					size.getHeight(), this.quality != ScaleQuality.PIXELATED);
			if (scaled != null) {
				return scaled;
			}
		}
		return bitmap;
	}

	final Bitmap decodeBytes(byte[] bytes)
	{
		BitmapFactory.Options options = decodeOptions(bytes);
		Object decoded;
		if (this.region != null) {
			try
			{
				// Only the region rectangle is decoded; an IOException yields null, which LoadTask
				// turns into an error.
				decoded = BitmapRegionDecoder.newInstance(bytes, 0, bytes.length, true);
				decoded = ((BitmapRegionDecoder)decoded).decodeRegion(this.region, options);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return null;
			}
		} else {
			decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		}
		return scaleTo((Bitmap)decoded);
	}

	public final void loadPixels(V8TypedArray pixels, int width, int height, FunctionInvoker onSuccess, FunctionInvoker onError)
	{
		try
		{
			// createBitmap throws for zero or negative sizes; that and any other exception reaches
			// onError with its message.
			Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			// the typed array holds RGBA bytes, four per pixel
			int i = 0;
			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					int a = pixels.getInteger(i + 3);
					int r = pixels.getInteger(i);
					int g = pixels.getInteger(i + 1);
					int b = pixels.getInteger(i + 2);
					result.setPixel(x, y, Color.argb(a, r, g, b));
					i += 4;
				}
			}
			result = cropAndScale(result);
			this.bitmap = result;

			Map size = new Hashtable();
			size.put("width", result.getWidth());
			size.put("height", result.getHeight());
			onSuccess.callAsync(size);
		}
		catch (Exception e)
		{
			onError.callAsync(e.getMessage());
		}
	}

	final Bitmap copyBitmap(Bitmap bitmap)
	{
		if (bitmap != null)
		{
			// Keeps config and mutability, so the copy can be cropped and stored without sharing
			// pixels with the source bitmap.
			return bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
		}
		return null;
	}

	public final void loadFrom(BitmapLoader source, FunctionInvoker onSuccess, FunctionInvoker onError)
	{
		DecodedBitmapLoader provider = new DecodedBitmapLoader(this, source);

		runLoad(provider, onSuccess, onError);
	}

	public final void loadFromSource(CanvasView canvas, FunctionInvoker onSuccess, FunctionInvoker onError)
	{
		ByteSourceLoader provider = new ByteSourceLoader(this, canvas);

		runLoad(provider, onSuccess, onError);
	}

	final Bitmap decodeSource(ImageDecoder.Source source)
	{
		 Bitmap bitmap;
		try
		{
			// ImageDecoder calls the header listener before decoding; an IOException yields null,
			// which LoadTask reports as a failure.
			bitmap = ImageDecoder.decodeBitmap(source, new DecodeHeaderListener(this));
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		// Only HIGH gets an exact resize here; other qualities keep the size ImageDecoder
		// produced.
		if (this.quality == ScaleQuality.HIGH) {
			bitmap = scaleTo(bitmap);
		}
		return bitmap;
	}

	// picks the largest power-of-two sample size that keeps both sides at or above the target
	private final void computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int sampleSize = 1;
		int height = options.outHeight;

		int width = options.outWidth;
		if ((height > reqHeight) || (width > reqWidth))
		{
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			// Example: 4000x3000 source, 1000x750 target, halves 2000x1500; sampleSize goes 1, 2,
			// 4 and stops because 1500/4 = 375 is below 750, so the decode is 1000x750.
			while ((halfHeight / sampleSize >= reqHeight) && (halfWidth / sampleSize >= reqWidth)) {
				sampleSize *= 2;
			}
		}
		options.inSampleSize = sampleSize;
	}

	final Bitmap cropAndScale(Bitmap bitmap)
	{
		Bitmap result = bitmap;

		Rect region = this.region;
		if (region != null)
		{
			// The region must lie inside the bitmap, otherwise createBitmap throws and the callers
			// report it through onError.
			result = Bitmap.createBitmap(bitmap, region.left, region.top, region.width(), region.height());
			if (result == null) {
				result = bitmap;
			}
		}
		return scaleTo(result);
	}

	// a missing target dimension is derived from the other one using the source aspect ratio
	final Size computeSize(int sourceWidth, int sourceHeight)
	{
		Integer outWidth = this.width;
		Size targetSize = null;
		if (outWidth == null)
		{
			Integer height = this.height;
			if (height == null) {
				outWidth = null;
			} else {
				// Example: height 200 on a 400x100 source gives width round(200 * 4.0) = 800.
				outWidth = Math.round(height.intValue() * ((float) sourceWidth / sourceHeight));
			}
		}
		Integer targetHeight = this.height;
		if (targetHeight == null)
		{
			outWidth = this.width;
			if (outWidth == null) {
				targetHeight = null;
			} else {
				// Width 100 on a 400x100 source gives height round(100 * 0.25) = 25.
				targetHeight = Math.round(outWidth.intValue() * ((float) sourceHeight / sourceWidth));
			}
		}
		if ((outWidth != null) && (targetHeight != null)) {
			targetSize = new Size(outWidth, targetHeight);
		}
		return targetSize;
	}

	public final void clearBitmap()
	{
		this.bitmap = null;
	}

	/**
	 * Runs synchronously on the calling thread. A failed load is reported through the error
	 * callback.
	 */
	private void runLoad(BitmapProvider<Bitmap> provider, FunctionInvoker onSuccess, FunctionInvoker onError)
	{
		// LoadTask calls onSuccess itself, so any exception while loading, including the
		// null-result IllegalStateException, goes to onError instead.
		LoadTask task = new LoadTask(this, provider, onSuccess);

		try
		{
			task.run();
		}
		catch (Exception e)
		{
			onError.callAsync(e.getMessage());
		}
	}

	private BitmapFactory.Options decodeOptions(byte[] bytes)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sampling applies to PIXELATED, LOW and MEDIUM, which come before HIGH in enum order;
		// HIGH decodes at full size and relies on scaleTo.
		if (this.quality.compareTo(ScaleQuality.HIGH) < 0)
		{
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

			options.inJustDecodeBounds = false;

			if (this.region != null)
			{
				// With a region, the sample size comes from the cropped size, since that is what
				// gets decoded.
				options.outWidth = this.region.width();
				options.outHeight = this.region.height();
			}
			Size size = computeSize(options.outWidth, options.outHeight);
			if (size != null) {
				computeSampleSize(options, size.getWidth(), size.getHeight());
			}
		}
		return options;
	}
}
