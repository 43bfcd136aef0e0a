package com.evdavex.stable.json;

/**
 * Thrown when attribute text is not a JSON object or a value can't be stored.
 */
public class AttributeException extends RuntimeException {

    private static final long serialVersionUID = 4418823591064811214L;

    public AttributeException(String message) {
        super(message);
    }

    public AttributeException(String message, Throwable cause) {
        super(message, cause);
    }
}
