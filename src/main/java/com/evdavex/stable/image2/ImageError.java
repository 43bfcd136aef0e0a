package com.evdavex.stable.image2;

/**
 * Why an image could not be loaded: the error code of the request (see request.RequestResult)
 * and its message.
 */
public class ImageError {
    public final int code;
    public final String message;

    private ImageError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static ImageError of(int code, String message) {
        return new ImageError(code, message);
    }

    @Override
    public String toString() {
        return "ImageError[" + code + ", " + message + "]";
    }
}
