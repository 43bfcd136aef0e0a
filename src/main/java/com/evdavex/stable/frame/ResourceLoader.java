package com.evdavex.stable.frame;

import android.content.Context;

import com.evdavex.stable.crypto.DataCipher;
import com.evdavex.stable.crypto.TextCodec;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.resource.KeyConfig;
import com.evdavex.stable.util.IoUtils;
import com.uzmap.pkg.uzcore.uzmodule.c;

import java.io.Closeable;
import java.io.InputStream;

public final class ResourceLoader {
	private static final String keystoreAssetPath = TextCodec.decode("");
	private static final String moduleConfigPath = TextCodec.decode("");
	private static final String encryptedAssetPath = TextCodec.decode("");
	private static final String spareResource = TextCodec.decode("");
	private static final String reserveResource = TextCodec.decode("");
	private static final String extraResource = TextCodec.decode("");
	private static final String textResourcePath = TextCodec.decode("");
	private static final String byteResourcePath = TextCodec.decode("");

	public static c loadModuleConfig(Context context) {
		c module = c.b();
		try {
			String json = readAssetText(context, moduleConfigPath);
			module.e(json);
		} catch (Exception e) {
			Logger.logWarn("CodesHelper.loadModuleJSON: init modules exception!");
		}
		return module;
	}

	public static KeyConfig loadSecKeystore(Context context) {
		KeyConfig store = new KeyConfig();
		try {
			byte[] data = readAssetBytes(context, keystoreAssetPath);
			store.loadBytes(data);
		} catch (Exception e) {
			Logger.logWarning("CodesHelper.loadSecKeystore: key.xml exception!");
		}
		return store;
	}

	public static byte[] readByteResource() {
		return com.evdavex.stable.webclient.ResourceLoader.loadBytes(ResourceLoader.byteResourcePath, false, true);
	}

	private static String readAssetText(Context context, String path) {
		byte[] data = readAssetBytes(context, path);
		if (data != null) {
			return new String(data);
		}
		return "";
	}

	public static String readEncryptedAsset() {
		byte[] raw = readAssetBytes(WebviewManager.requireInstance().getAppContext(), encryptedAssetPath);
		return DataCipher.decryptText(raw);
	}

	public static String readTextResource() {
		return com.evdavex.stable.webclient.ResourceLoader.loadString(textResourcePath, false, true);
	}


	private static byte[] readAssetBytes(Context context, String assetPath) {
		InputStream stream = null;
		byte[] data = null;
		try {
			stream = openAsset(context, assetPath);
			data = IoUtils.readBytes(stream);
		} catch (Exception error) {
			error.printStackTrace();
		} finally {
			IoUtils.closeQuietly((Closeable) stream);
		}
		if (data == null) {
			data = new byte[0];
		}
		return data;
	}

	private static InputStream openAsset(Context context, String assetPath) {
		try {
			return context.getAssets().open(assetPath);
		} catch (Exception e) {
			Logger.logWarning("CodesHelper.openAssets: " + assetPath + " not found!");
		}
		return null;
	}
}
