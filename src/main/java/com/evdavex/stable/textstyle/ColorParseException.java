package com.evdavex.stable.textstyle;

/**
 * Thrown when a string is not a CSS colour the parsers know.
 */
public class ColorParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ColorParseException(String message) {
        super(message);
    }
}
