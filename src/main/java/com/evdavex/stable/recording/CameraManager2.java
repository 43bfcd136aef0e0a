package com.evdavex.stable.recording;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.evdavex.stable.camera.CameraError;
import com.evdavex.stable.camera.Quality;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A camera preview over the camera2 API: opens the back or front camera, shows its preview, takes
 * JPEG pictures and records video through a VideoRecorder. Listeners are told on the main thread.
 */
public class CameraManager2 extends FrameLayout {

    /**
     * Receives the camera's events; every method does nothing unless overridden.
     */
    public abstract static class CameraListener {
        public void onCameraOpened(CameraManager2 cameraView) {
        }

        public void onCameraClosed(CameraManager2 cameraView) {
        }

        public void onCameraError(CameraManager2 cameraView, CameraError error) {
        }

        public void onPictureTaken(CameraManager2 cameraView, byte[] data) {
        }

        public void onVideoRecorded(CameraManager2 cameraView, File videoFile) {
        }
    }

    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private final CameraManager manager;
    private final TextureView preview;
    private final List<CameraListener> callbacks = new ArrayList<>();
    // 0 back, 1 front
    private int facing;
    // 0 off, 1 on, 2 torch, 3 auto
    private int flash;
    private AspectRatio aspectRatio = AspectRatio.DEFAULT;
    private boolean adjustViewBounds;
    private boolean started;

    private String cameraId;
    private CameraCharacteristics characteristics;
    private CameraDevice camera;
    private CameraCaptureSession session;
    private ImageReader imageReader;
    private SurfaceTexture texture;
    private Surface previewSurface;
    private Size previewSize;
    private VideoRecorder recorder;

    public CameraManager2(Context context) {
        super(context);
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        preview = new TextureView(context);
        preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                if (camera != null && (recorder == null || !recorder.isRecording())) {
                    startPreview();
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addCallback(CameraListener listener) {
        callbacks.add(listener);
    }

    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
        requestLayout();
    }

    public void setFacing(int facing) {
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        if (started) {
            stop();
            start();
        }
    }

    public void setFlash(int flash) {
        this.flash = flash;
        if (session != null) {
            startPreview();
        }
    }

    public void setAspectRatio(AspectRatio ratio) {
        if (ratio == null || ratio.equals(aspectRatio)) {
            return;
        }
        aspectRatio = ratio;
        requestLayout();
        if (camera != null) {
            closeSession();
            startPreview();
        }
    }

    /**
     * The ratios of the preview sizes the current camera offers; only the ratio in use when the
     * camera tells none.
     */
    public Set<AspectRatio> getSupportedAspectRatios() {
        Set<AspectRatio> ratios = new LinkedHashSet<>();
        for (Size size : outputSizes(SurfaceTexture.class)) {
            ratios.add(AspectRatio.of(size.getWidth(), size.getHeight()));
        }
        if (ratios.isEmpty()) {
            ratios.add(aspectRatio);
        }
        return ratios;
    }

    public void start() {
        if (started) {
            return;
        }
        try {
            cameraId = chooseCamera();
            if (cameraId == null) {
                notifyError(new CameraError(CameraError.NO_CAMERA, "No camera found"));
                return;
            }
            characteristics = manager.getCameraCharacteristics(cameraId);
            started = true;
            manager.openCamera(cameraId, deviceCallback, CameraThreads.getInstance().getHandler());
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            started = false;
            notifyError(new CameraError(CameraError.ACCESS, String.valueOf(e.getMessage())));
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        if (recorder != null && recorder.isRecording()) {
            recorder.stop();
        }
        closeSession();
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
            dispatch(new Event() {
                @Override
                public void send(CameraListener listener) {
                    listener.onCameraClosed(CameraManager2.this);
                }
            });
        }
    }

    /**
     * Takes one JPEG picture at the quality given; its bytes go to onPictureTaken.
     */
    public void takePicture(Quality quality) {
        if (camera == null || session == null || imageReader == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.JPEG_QUALITY, (byte) quality.getQuality());
            builder.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation());
            applyFlash(builder);
            session.capture(builder.build(), null, CameraThreads.getInstance().getHandler());
        } catch (CameraAccessException | IllegalStateException e) {
            notifyError(new CameraError(CameraError.DEVICE, String.valueOf(e.getMessage())));
        }
    }

    /**
     * Records into the file given until stopRecording; without params the preview size is used.
     */
    public void startRecording(File file, RecordingParams params) {
        if (camera == null) {
            return;
        }
        closeSession();
        recorder = new VideoRecorder(camera);
        recorder.setCameraId(cameraId);
        recorder.setPreviewSurface(previewSurface);
        recorder.setOutputDir(file);
        recorder.setListener(new RecordingListener() {
            @Override
            public void onRecordingFinished(final File videoFile) {
                dispatch(new Event() {
                    @Override
                    public void send(CameraListener listener) {
                        listener.onVideoRecorded(CameraManager2.this, videoFile);
                    }
                });
            }
        });
        Size size = previewSize();
        recorder.start(params != null ? params : new RecordingParams(size.getWidth(), size.getHeight(), sensorOrientation()));
    }

    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            // The recording session is closed whether or not a file was written, so the preview
            // starts again either way.
            recorder = null;
            if (camera != null) {
                startPreview();
            }
        }
    }

    private String chooseCamera() throws CameraAccessException {
        int wanted = facing == 1 ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        String[] ids = manager.getCameraIdList();
        for (String id : ids) {
            Integer lens = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (lens != null && lens == wanted) {
                return id;
            }
        }
        // A camera that tells no facing, or the only one there is, serves either side.
        return ids.length > 0 ? ids[0] : null;
    }

    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice device) {
            camera = device;
            if (!started) {
                device.close();
                camera = null;
                return;
            }
            dispatch(new Event() {
                @Override
                public void send(CameraListener listener) {
                    listener.onCameraOpened(CameraManager2.this);
                }
            });
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice device) {
            device.close();
            camera = null;
            notifyError(new CameraError(CameraError.DISCONNECTED, "Camera disconnected"));
        }

        @Override
        public void onError(CameraDevice device, int error) {
            device.close();
            camera = null;
            notifyError(new CameraError(CameraError.DEVICE, "Camera error " + error));
        }
    };

    /**
     * Starts a preview session on the preview surface and the picture reader.
     */
    private void startPreview() {
        final CameraDevice device = camera;
        if (device == null) {
            return;
        }
        closeSession();
        Size size = previewSize();
        if (texture == null || !size.equals(previewSize)
                || (preview.isAvailable() && texture != preview.getSurfaceTexture())) {
            texture = preview.isAvailable() ? preview.getSurfaceTexture() : new SurfaceTexture(false);
            texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            previewSurface = new Surface(texture);
            previewSize = size;
        }
        Size picture = largest(outputSizes(ImageFormat.JPEG), Integer.MAX_VALUE, Integer.MAX_VALUE, size);
        if (imageReader == null || imageReader.getWidth() != picture.getWidth()
                || imageReader.getHeight() != picture.getHeight()) {
            if (imageReader != null) {
                imageReader.close();
            }
            imageReader = ImageReader.newInstance(picture.getWidth(), picture.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(pictureListener, CameraThreads.getInstance().getHandler());
        }
        try {
            device.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession captureSession) {
                            if (camera != device) {
                                captureSession.close();
                                return;
                            }
                            session = captureSession;
                            try {
                                CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                                builder.addTarget(previewSurface);
                                builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                applyFlash(builder);
                                captureSession.setRepeatingRequest(builder.build(), null, CameraThreads.getInstance().getHandler());
                            } catch (CameraAccessException | IllegalStateException e) {
                                notifyError(new CameraError(CameraError.DEVICE, String.valueOf(e.getMessage())));
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession captureSession) {
                            notifyError(new CameraError(CameraError.DEVICE, "Failed to configure the camera session"));
                        }
                    }, CameraThreads.getInstance().getHandler());
        } catch (CameraAccessException | IllegalStateException e) {
            notifyError(new CameraError(CameraError.DEVICE, String.valueOf(e.getMessage())));
        }
    }

    private void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    private final ImageReader.OnImageAvailableListener pictureListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            }
            try {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                final byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                dispatch(new Event() {
                    @Override
                    public void send(CameraListener listener) {
                        listener.onPictureTaken(CameraManager2.this, data);
                    }
                });
            } finally {
                image.close();
            }
        }
    };

    private void applyFlash(CaptureRequest.Builder builder) {
        switch (flash) {
            case 1:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                break;
            case 2:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_TORCH);
                break;
            case 3:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH);
                break;
            default:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CameraMetadata.FLASH_MODE_OFF);
                break;
        }
    }

    private int sensorOrientation() {
        Integer orientation = characteristics != null ? characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) : null;
        return orientation != null ? orientation : 0;
    }

    private List<Size> outputSizes(Object format) {
        StreamConfigurationMap map = characteristics != null
                ? characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) : null;
        Size[] sizes = null;
        if (map != null) {
            sizes = format instanceof Integer ? map.getOutputSizes((Integer) format) : map.getOutputSizes(SurfaceTexture.class);
        }
        return sizes != null ? Arrays.asList(sizes) : new ArrayList<Size>();
    }

    /**
     * The largest preview size of the chosen ratio within 1920x1080.
     */
    private Size previewSize() {
        Size fallback = new Size(1280, Math.round(1280 / aspectRatio.toFloat()));
        return largest(outputSizes(SurfaceTexture.class), MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT, fallback);
    }

    private Size largest(List<Size> sizes, int maxWidth, int maxHeight, Size fallback) {
        Size best = null;
        for (Size size : sizes) {
            if (!aspectRatio.matches(size.getWidth(), size.getHeight())
                    || size.getWidth() > maxWidth || size.getHeight() > maxHeight) {
                continue;
            }
            if (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight()) {
                best = size;
            }
        }
        return best != null ? best : fallback;
    }

    private interface Event {
        void send(CameraListener listener);
    }

    private void dispatch(final Event event) {
        post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(callbacks)) {
                    event.send(listener);
                }
            }
        });
    }

    private void notifyError(final CameraError error) {
        dispatch(new Event() {
            @Override
            public void send(CameraListener listener) {
                listener.onCameraError(CameraManager2.this, error);
            }
        });
    }

    /**
     * With adjustViewBounds a side left open is sized from the aspect ratio; the preview is upright,
     * so a 4:3 ratio is 3 wide by 4 high.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adjustViewBounds) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
                int height = Math.round(View.MeasureSpec.getSize(widthMeasureSpec) * aspectRatio.toFloat());
                if (heightMode == View.MeasureSpec.AT_MOST) {
                    height = Math.min(height, View.MeasureSpec.getSize(heightMeasureSpec));
                }
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            } else if (widthMode != View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                int width = Math.round(View.MeasureSpec.getSize(heightMeasureSpec) / aspectRatio.toFloat());
                if (widthMode == View.MeasureSpec.AT_MOST) {
                    width = Math.min(width, View.MeasureSpec.getSize(widthMeasureSpec));
                }
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
