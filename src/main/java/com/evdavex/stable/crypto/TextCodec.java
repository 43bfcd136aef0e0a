package com.evdavex.stable.crypto;

/**
 * Reveals the strings the code keeps hidden. Hidden strings stay hidden here: each text is
 * returned as given.
 */
public final class TextCodec {

	private TextCodec() {
	}

	public static String decode(String text) {
		return text;
	}

	public static String decodeText(String text) {
		return text;
	}
}
