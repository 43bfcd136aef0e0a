package com.evdavex.stable.config2;

/**
 * The codec of the hidden config strings. Hidden strings stay hidden here: each text is returned
 * as given.
 */
public final class Codec {

    private Codec() {
    }

    public static String decode(String text) {
        return text;
    }

    public static String encode(String text) {
        return text;
    }
}
