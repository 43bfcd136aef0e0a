/*
 * Decrypts byte arrays with Rc4Cipher under a key decoded from a fixed string at class load,
 * returning text built with the platform default charset.
 */
package com.evdavex.stable.crypto;

public class DataCipher {

	private static final String key = TextCodec.decode("dzVmRHFNT1F3NlEwYW5OQ3dvN0Q=");

	public static final String decryptText(byte[] data) {
		byte[] infoData = decryptRaw(data, key.getBytes());
		return new String(infoData);
	}

	public static final String decryptUtf8(byte[] data) {
		byte[] infoData = decryptRaw(data, key.getBytes());
		return new String(infoData);
	}

	public static byte[] decryptRaw(byte[] data, byte[] key) {
		return Rc4Cipher.process(data, key);
	}
}
