package com.evdavex.stable.svg;

/**
 * Thrown when an SVG document or one of its attribute values cannot be parsed.
 */
public class ParseException2 extends Exception {
    public ParseException2(String message) {
        super(message);
    }

    public ParseException2(String message, Throwable cause) {
        super(message, cause);
    }
}
