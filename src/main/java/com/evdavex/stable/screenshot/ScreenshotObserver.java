package com.evdavex.stable.screenshot;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.evdavex.stable.device.MediaSaver;

class ScreenshotObserver extends ContentObserver{
	
	private boolean registered;
	private ScreenshotListener listener;
	private ContentResolver resolver;
	private String lastPath;
	private static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final String imagesUriPrefix = imagesUri.toString();
	public ScreenshotObserver(ContentResolver resolver, ScreenshotListener l) {
		// A null handler means onChange runs on whatever thread the resolver delivers it.
		super(null);
		this.resolver = resolver;
		this.listener = l;
	}
	
	/**
	 * start
	 */
	public void register() {
		// Guards keep register and unregister balanced on the resolver.
		if(registered) {
			return;
		}
		resolver.registerContentObserver(imagesUri, true, this);
		registered = true;
	}
	
	/**
	 * stop
	 */
	public void unregister() {
		if(!registered) {
			return;
		}
		resolver.unregisterContentObserver(this);
		registered = false;
	}
	
	@Override
	public synchronized void onChange(boolean selfChange) {
		// Below API 16 no changed URI is delivered, so the whole images collection is checked
		// instead.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			checkNewScreenshot(imagesUri);
		}
	}
	
	/**
	 * 根据Uri解析出图片地址
	 */
	private String resolvePath(Uri captureUri) {
		return MediaSaver.getDataPath(captureUri);
	}
	
	/**
	 * 根据某个Uri判断是否是截屏，并回调给 {@link #listener}
	 * @return 是否截屏
	 */
	private boolean checkNewScreenshot(Uri capture) {
		String imgPath = resolvePath(capture);
		if(imgPath == null) {
			return false;
		}
		// The same path reported twice in a row is treated as one screenshot.
		if(lastPath != null && lastPath.equals(imgPath)) {
			return false;
		}
		if(isScreenshotPath(imgPath)) {
			lastPath = imgPath;
			if(listener != null) {
				listener.onScreenshot(imgPath);
			}
			return true;
		}
		return false;
	}
	
	@Override
	public synchronized void onChange(boolean selfChange, Uri uri) {
		if(uri != null && uri.toString().startsWith(imagesUriPrefix)) {
			checkNewScreenshot(uri);
		}
	}
	
	/**
	 * 根据图片地址（非Uri）判断是不是截屏
	 * @param path 文件路径
	 */
	private boolean isScreenshotPath(String path) {
		// Matching is case-insensitive on a "screenshots/" directory anywhere in the path.
		return path.toLowerCase().contains("screenshots/");
	}
}
