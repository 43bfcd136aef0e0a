/*
 * Loads images for a module and hands them to an ImageCallback as Drawables. load rejects empty
 * URLs, registers a PendingRequest in the loader's list, then decodes local files directly or
 * resolves the URL through the module's AssetResolver and fetches it. Resource URIs go through
 * ImageManager with a listener, other URLs load on the calling thread, and ".svg" paths are
 * rendered to a bitmap. The PendingRequest converts the result, removes itself from the list and
 * notifies the callback.
 */
package com.evdavex.stable.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.device.StoragePaths;
import com.evdavex.stable.exception.ResourceException;
import com.evdavex.stable.image2.ImageError;
import com.evdavex.stable.image2.ImageListener;
import com.evdavex.stable.image2.ImageManager;
import com.evdavex.stable.image2.ImageRequest;
import com.evdavex.stable.image2.ImageResult;
import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.images.Typeface_Holder;
import com.evdavex.stable.images.TypefaceKey;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.textstyle.FileCopier;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.util.StringUtils;
import com.evdavex.stable.script.AssetResolver;
import com.evdavex.stable.svg.ParseException2;
import com.evdavex.stable.svg.SvgDocument;
import com.evdavex.stable.svg.SvgViewBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageLoader {
	
	private ModuleContext host;
	private AssetResolver urlResolver;
	private Context appContext;
	/**
	 * In-flight PendingRequests; each removes itself when it delivers a result or error.
	 */
	private List<Object> requests;
	private ImageManager fetcher;
	private String storageRoot;
	private String widgetDir;

	public ImageLoader(ModuleContext host) {
		this.host = host;
		this.urlResolver = host.getAssetResolver();
		this.appContext = this.host.getContext().getApplicationContext();
		initialize();
	}

	private void initialize() {
		this.requests = new ArrayList<Object>();
		this.fetcher = ImageManager.getDefault();
		// App data directory with a trailing separator, used by indexOfLocalPath and to build
		// widgetDir.
		this.storageRoot = this.appContext.getApplicationInfo().dataDir + File.separator;
		this.widgetDir = this.storageRoot + "widget" + File.separator;
	}

	public void load(final ImageRequest request, final ImageCallback callback) {
		// Throws IllegalArgumentException before anything is registered.
		checkPath(request);
		// Keyed by the URL as given, before resolution rewrites request.url.
		final PendingRequest pending = newRequest(request.url, callback);
		if (request.isLocalFile()) {
			loadFromFile(request, pending);
		} else {
			request.url = this.resolveUrl(request.url);
			// Resource URIs are fetched through the ImageManager listener; every other URL is
			// loaded synchronously.
			if (request.isResourceUri()) {
				fetchRemote(request, pending);
			} else if (needsFetch(request.url)) {
				fetchSync(request, pending);
			} else {
				fetchSync(request, pending);
			}
		}
	}

	public void clear() {
		
	}

	private PendingRequest newRequest(String key, ImageCallback callback) {
		Resources resources = this.appContext.getResources();
		PendingRequest request = new PendingRequest(resources, requests, key, callback);
		this.requests.add(request);
		return request;
	}

	private void fetchSync(final ImageRequest request, final PendingRequest pending) {
		// Without a fetcher it returns before the callback is ever notified.
		if (this.fetcher == null) {
			Log.w("acw", "loadr remote image failed, no BitmapFetcher found\uff01");
			return;
		}
		if (pending != null) {
			ImageResult result;
			// Turns the cache off on the request before it is handed to ImageManager.loadBitmap.
			request.useCache = false;
			result = isSvgPath(request.url) ? decodeSvg(request.url) : ImageManager.loadBitmap(request);
			if (result != null) {
				pending.deliverResult(result);
			} else {
				// Any decode failure reaches the callback as onLoadFailed with a null Drawable.
				pending.deliverError(null);
			}
		}
	}

	/**
	 * When the callback runs, and on which thread, depends on ImageManager.load.
	 */
	private void fetchRemote(final ImageRequest request, final PendingRequest pending) {
		if (this.fetcher == null) {
			Log.w("acw", "loadr remote image failed, no BitmapFetcher found\uff01");
			return;
		}
		fetcher.load(request, new ImageListener() {
			@Override
			public void onGetSuccess(ImageResult result) {
				if (pending != null) {
					pending.deliverResult(result);
				}
			}

			@Override
			public void onGetError(ImageError error) {
				if (pending != null) {
					pending.deliverError(error);
				}
			}
		});
	}

	private void loadFromFile(final ImageRequest request, final PendingRequest pending) {
        // Local files are decoded from the URL as given, without resolution.
        String path = request.url;
        if (pending != null) {
            ImageResult result = null;
            result = isSvgPath(path) ? decodeSvg(path) : BitmapCodec.decodeFile(path);
            if (result != null) {
                pending.deliverResult(result);
            } else {
                pending.deliverError(null);
            }
        }
    }
	
	private static boolean isSvgPath(String path) {
		// Locale.ROOT keeps the lower-casing independent of device locale, so "ICON.SVG" matches.
		return path != null && path.toLowerCase(Locale.ROOT).endsWith(".svg");
	}

	/**
	 * Renders an SVG document into a bitmap of its own size (its viewBox size when it gives none),
	 * fitted by its preserveAspectRatio. Null when it can't be read or parsed.
	 */
	private static ImageResult decodeSvg(String path) {
		byte[] data = IoUtils.readBytesFromPath(path);
		if (data == null) {
			return null;
		}
		try {
			SvgDocument document = SvgDocument.parse(data);
			float width = document.getWidth();
			float height = document.getHeight();
			RectF viewBox = document.getViewBox();
			// Falls back to the viewBox size only when the document gives no positive width or
			// height.
			if ((width <= 0 || height <= 0) && viewBox != null) {
				width = viewBox.width();
				height = viewBox.height();
			}
			if (width <= 0 || height <= 0) {
				// The size of a replaced element that sets none
				width = 300;
				height = 150;
			}
			// Rounded and clamped to 1..2048, e.g. 4000 by 10.4 becomes 2048 by 10 and 0.3 becomes
			// 1.
			int w = Math.max(1, Math.min(2048, Math.round(width)));
			int h = Math.max(1, Math.min(2048, Math.round(height)));
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			document.render(new Canvas(bitmap), new SvgViewBox().setBounds(0, 0, w, h));
			return ImageResult.ofBitmap(bitmap);
		} catch (ParseException2 e) {
			Log.w("acw", "can not parse svg " + path + ": " + e.getMessage());
			return null;
		}
	}

	public final void copyToFile(String src, String target) {
		// Asset URLs lose their 22-character prefix and are copied from the APK assets; local
		// paths are copied by file path; any other source is ignored.
		if(src.startsWith("file:///android_asset/")) {
			src = src.substring(22);
			FileCopier.copyAsset(appContext, src, target);
		} else if (isLocalPath(src)) {
			FileCopier.copyFile(Uri.parse(src).getPath(), target);
		}
	}
	
	public final boolean isLocalPath(String path) {
		return indexOfLocalPath(path) >= 0;
	}
	
	/**
	 * Network URLs throw ResourceException; anything else goes through resolveCachedPath.
	 */
	public final String getLocalPath(String path) {
        path = this.resolveUrl(path);
        if (isNetworkUrl(path)) {
            throw new ResourceException("loadCode Do not support http res for " + path);
        }
        return resolveCachedPath(path);
    }
	
	public static boolean isNetworkUrl(String path) {
		return PathUtils.isNetworkUrl(path);
	}
	
	private String resolveUrl(final String path) {
		// URLs with a scheme are used as they are; others are resolved by the module's
		// AssetResolver.
		if (PathUtils.hasUriScheme(path)) {
            return path;
        }
        return this.urlResolver.resolve(path);
	}
	
	private boolean needsFetch(String imagePath) {
		return PathUtils.isNetworkUrl(imagePath) || isWidgetPath(imagePath);
	}
	
	/**
	 * A plain substring test, so the widget directory can appear anywhere in the path.
	 */
	private boolean isWidgetPath(String path) {
		return (path != null && path.indexOf(this.widgetDir) >= 0);
	}
	
	private static void checkPath(ImageRequest request) {
		if (StringUtils.isEmpty(request.url)) {
            throw new IllegalArgumentException("The image path is empty.");
        }
	}
	
	private static String getStorageDir() {
		return StoragePaths.getExternalStorageRootPath();
	}
	
	public final int indexOfLocalPath(String path) {
		if(StringUtils.isEmpty(path)) {
			return -1;
		}
		int index;
		String extPath = getStorageDir();
		if(!StringUtils.isEmpty(extPath)) {
			index = path.indexOf(extPath);
			if(index >= 0) {
				return index;
			}
		}
		index  = path.indexOf(this.storageRoot);
		if(index >= 0) {
			return index;
		}
		index = path.indexOf("/storage/");
		return index;
	}
	
	/**
	 * Returns the holder's path when the configured lookup yields an available holder, else
	 * whatever IoUtils.readStringFromPath returns for the path.
	 */
	public static String resolveCachedPath(String filePath) {
		TypefaceKey key = new TypefaceKey(filePath);
		Typeface_Holder holder = AppContext.requireInstance().getConfig().encodeObject(key);
		if(holder != null && holder.isAvailable()) {
			return holder.getPath();
		}
		return IoUtils.readStringFromPath(filePath);
	}
	
	public static interface ImageCallback {
		void onResourceReady(Drawable drawable);
		void onLoadFailed(Drawable drawable);
	}
}
