/*
 * Encrypts and decrypts text with a javax.crypto cipher that takes a key and an IV, converting
 * between text and bytes through ByteCodec. The public string methods choose the key and IV, turn
 * them into UTF-8 bytes and hand them to encryptBytes or decryptBytes. The algorithm,
 * transformation, default IV and default key are all fixed in static fields when the class loads.
 */
package com.evdavex.stable.crypto;

import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.evdavex.stable.util.ByteCodec;

public class AesCipher {
	
	private static String algorithm = decodeToString("");
	private static String transformation = decodeToString("");
	private static String ivValue = decodeToString("");
	private static Hashtable<String, String> defaults = new Hashtable<String, String>();

	static {
		defaults.put("v1", decodeToString(""));
	}
	
	public static String decrypt(String data, String key, String ivStr) throws Exception {
		// A null key or IV falls back to the stored default, so decrypt(data, null, null) gives
		// the same result as decryptDefault(data).
		String keyStr = (key == null ? defaults.get("v1") : key);
		byte[] iv = (ivStr != null ? ivStr : ivValue).getBytes("UTF-8");
		byte[] keyBytes = keyStr.getBytes("UTF-8");
		byte[] encData = decodeToBytes(data);
		byte[] resultBytes = decryptBytes(encData, keyBytes, iv);
		// The plaintext bytes become a String with the platform default charset, while encrypt
		// reads its input as UTF-8.
		String result = new String(resultBytes);
		return result;
	}
	
	public static String encrypt(String data, String key, String ivStr) throws Exception {
		String keyStr = (key == null ? defaults.get("v1") : key);
		byte[] iv = (ivStr != null ? ivStr : ivValue).getBytes("UTF-8");
		byte[] keyBytes = keyStr.getBytes("UTF-8");
		byte[] encData = encryptBytes(data.getBytes("UTF-8"), keyBytes, iv);
		String result = encodeToString(encData);
		return result;
	}
	
	public static String decryptDefault(String data) throws Exception {
		return AesCipher.decrypt(data, defaults.get("v1"), ivValue);
	}
	
	public static String encryptDefault(String data) throws Exception {
		return AesCipher.encrypt(data, defaults.get("v1"), ivValue);
	}
	
	private static byte[] decryptBytes(byte[] data, byte[] keyBytes, byte[] iv) throws Exception {
		SecretKeySpec key = new SecretKeySpec(keyBytes, algorithm);
		IvParameterSpec util = new IvParameterSpec(iv);
		// A new Cipher on every call means no cipher state is shared between concurrent callers.
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, key, util);
		byte[] resultBytes = cipher.doFinal(data);
		return resultBytes;
	}
	
	private static byte[] encryptBytes(byte[] data, byte[] keyBytes, byte[] iv) throws Exception {
		SecretKeySpec key = new SecretKeySpec(keyBytes, algorithm);
		IvParameterSpec util = new IvParameterSpec(iv);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, key, util);
		byte[] resultBytes = cipher.doFinal(data);
		return resultBytes;
	}

	private static String decodeToString(String s) {
		return new String(ByteCodec.toBytes(s, 2));
	}

	private static byte[] decodeToBytes(String s) {
		return ByteCodec.toBytes(s, 2);
	}

	/**
	 * A null array gives an empty string instead of reaching ByteCodec.
	 */
	private static String encodeToString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		String result = ByteCodec.toText(bytes, 2);
		return result;
	}

}
