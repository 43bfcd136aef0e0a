package com.evdavex.stable.camera;

/**
 * Why the camera could not be opened or used: no camera, no permission, or a device error.
 */
public class CameraError extends Exception {
    public static final int NO_CAMERA = 1;
    public static final int ACCESS = 2;
    public static final int DEVICE = 3;
    public static final int DISCONNECTED = 4;

    private final int code;

    public CameraError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
