/*
 * Resolves script resource URLs against a base path. resolve returns the first non-null result
 * from a series of lookups, the last of which is PathUtils.resolveUrl against basePath; if every
 * lookup gives null it appends the URL to basePath as an encoded path and normalizes the result,
 * keeping an android_asset prefix intact.
 */
package com.evdavex.stable.image;

import android.content.res.AssetManager;
import android.net.Uri;

import com.evdavex.stable.util.PathUtils;
import com.evdavex.stable.script.AssetResolver;

import java.net.URI;
import java.util.List;

public class AssetUrlResolver implements AssetResolver {
	private final AssetManager assets;
	private String basePath;
	final List<Uri> allowedUris;
	static final Uri assetBaseUri = Uri.parse("file:///android_asset/");
	
	public AssetUrlResolver(AssetManager assetManager, String basePath, List<Uri> allowUris) {
		this.assets = assetManager;
		this.basePath = basePath;
		this.allowedUris = allowUris;
	}
	
	@Override
	public String join(String baseUrl, String pathUrl) {
		return PathUtils.resolveUrl(baseUrl, pathUrl);
	}
	
	@Override
	public String getBasePath() {
		return this.basePath;
	}
	
	@Override
	public String resolve(String url) {
		String result = resolveFromCache(url);
		if(result != null) {
			return result;
		}
		result = resolveFromAssets(url);
		if(result != null) {
			return result;
		}
		result = resolveRelative(url);
		if(result != null) {
			return result;
		}
		// A URL that is not valid URI syntax makes URI.create throw IllegalArgumentException here.
		return normalizeUri(Uri.parse(this.basePath).buildUpon().appendEncodedPath(url).build().toString());
	}
	
	public String resolveAgainstBase(String url) {
		return PathUtils.resolveUrl(this.basePath, url);
	}
	
	private String resolveRelative(String url) {
		return resolveAgainstBase(url);
	}
	
	private String resolveFromCache(String url) {
		return null;
	}
	
	private String resolveFromAssets(String url) {
		return null;
	}
	
	private URI toNormalizedUri(String url) {
		return URI.create(url).normalize();
	}
	
	private String normalizeUri(String url) {
		if(!url.startsWith("file:///android_asset/")) {
			return toNormalizedUri(url).toString();
		}
		url = url.substring(22, url.length());
		return new StringBuilder(22 + url.length()).append("file:///android_asset/").append(toNormalizedUri(url)).toString();
	}
}
