/*
 * A layout wrapping a CameraManager2 preview that fills it, plus the glue that turns camera events
 * into script callbacks. The camera starts shortly after attach and stops on detach or release.
 * release also nulls the manager, so methods that check it then return early. Photo and
 * stop-recording requests store one JsEmitter in CameraStateHandler, which answers it once on a
 * background thread with file paths. Open, close and error events go to the optional
 * CameraCallbacks set by the module.
 */
package com.evdavex.stable.camera;

import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;

import com.evdavex.stable.image.CameraEventListener;
import com.evdavex.stable.layout2.FlexContainer;
import com.evdavex.stable.log.Logger;
import com.evdavex.stable.recording.AspectRatio;
import com.evdavex.stable.recording.CameraManager2;
import com.evdavex.stable.recording.CameraThreads;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.touch.HitAreaLayout;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.script.JsonParams;

import java.io.File;
import java.util.Set;

public class CameraView extends HitAreaLayout implements CameraEventListener {

    /**
     * Set to null by release; the methods that check for null then do nothing.
     */
    private CameraManager2 cameraView;

    private CameraStateHandler listener;

    private CameraCallbacks callback;

    public CameraView(ModuleContext context) {
        super(context);
        setup ();
    }

    private void setup() {
        cameraView = new CameraManager2 (getContext ());
        cameraView.setBackgroundColor(Color.BLACK);

        listener = new CameraStateHandler();
        // The handler registered here answers photo and video requests and forwards open, close
        // and error events to the callbacks.
        cameraView.addCallback(listener);
        cameraView.setAdjustViewBounds(true);

        // Match-parent flex params make the preview fill this layout.
        ViewGroup.LayoutParams params = new FlexContainer.FlexLayoutParams (ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        cameraView.setLayoutParams(params);
        this.addView (cameraView);

    }

    public void release() {
        if (cameraView != null) {
            cameraView.stop ();
        }
        // Also releases the camera thread helper, which is a single instance obtained through
        // getInstance.
        CameraThreads.getInstance ().release ();
        cameraView = null;
    }

    public CameraCallbacks getCallback() {
        return callback;
    }

    public void setMode(int mode) {
    }

    public void setDevicePosition(int device) {
        if (cameraView == null) {
            return;
        }
        cameraView.setFacing (device);
    }

    public void setFlashMode(int flashMode) {
        if (cameraView == null) {
            return;
        }
        cameraView.setFlash(flashMode);
    }

    public void setAspectRatio(AspectRatio ratio) {
        if(cameraView == null) {
            return;
        }
        cameraView.setAspectRatio(ratio);
    }

    public Set<AspectRatio> getSupportedRatios() {
        if(cameraView == null) {
            return null;
        }
        return cameraView.getSupportedAspectRatios();
    }

    public void startRecord() {
        // Records to a new file from MediaFiles. The finished file reaches scripts through
        // onVideoRecorded, using the callback that stopRecord stores.
        File recordFile = MediaFiles.newVideoFile (getContext ());
        cameraView.startRecording(recordFile, null);
    }

    public void stopRecord(JsEmitter callback) {
       if(cameraView == null) {
            return ;
        }
        // The callback is stored before stopping, so it is in place when onVideoRecorded delivers
        // the file. A second request before the answer replaces the first callback.
        listener.setPendingCallback(callback);
        cameraView.stopRecording();
    }

    public void takePicture(Quality quality, JsEmitter callback) {
        if(cameraView == null) {
            return ;
        }
        listener.setPendingCallback(callback);
        cameraView.takePicture(quality);
    }

    public void setCallback(CameraCallbacks callbacks) {
        this.callback = callbacks;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The start is posted 16 ms later instead of running inside onAttachedToWindow. It
        // rechecks cameraView because release may have run in between.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraView == null) {
                    return;
                }
                cameraView.start();
            }
        }, 16L);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the camera but keeps the manager, so reattaching starts it again.
        if (cameraView != null) {
            cameraView.stop ();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onActivityResult(int requestCode, final Intent intent) {
        // Request code 1 restarts the camera and 2 stops it; other codes are ignored.
        switch (requestCode) {
            case 1:
                if (this.cameraView != null) {
                    cameraView.start();
                }
                break;
            case 2:
                if (this.cameraView != null) {
                    cameraView.stop ();
                }
                break;
        }
    }

    @Override
    public String toString() {
        return "[camera]";
    }
    
    class CameraStateHandler extends CameraManager2.CameraListener {

        /**
         * A single pending slot for the latest photo or video request. It is cleared after it is
         * answered, so each JsEmitter gets at most one reply.
         */
        private  JsEmitter callback;

        @Override
        public void onCameraOpened(CameraManager2 cameraView) {
            Logger.logMessage("onCameraOpened");
            if(CameraView.this.callback != null) {
                CameraView.this.callback.onInitDone ();
            }
        }

        void setPendingCallback(JsEmitter callback) {
            this.callback = callback;
        }

        @Override
        public void onCameraClosed(CameraManager2 cameraView) {
            Logger.logMessage("onCameraClosed");
            if(CameraView.this.callback != null) {
                CameraView.this.callback.onStop ();
            }
        }

        @Override
        public void onCameraError(CameraManager2 cameraView, CameraError e) {
            Logger.logMessage("onCameraError");
            if(CameraView.this.callback != null) {
                CameraView.this.callback.onError (e);
            }
        }

        @Override
        public void onPictureTaken(CameraManager2 cameraView, final byte[] data) {
            Logger.logMessage("onPictureTaken "+data.length);
            CameraThreads.runInBackground(new Runnable() {
                @Override
                public void run() {
                    String picturePath = MediaFiles.saveBytes(data,CameraView.this.getContext());
                    if(CameraStateHandler.this.callback != null) {
                        CameraStateHandler.this.callback.callWithProperty ("tempImagePath","file://" + picturePath);
                        CameraStateHandler.this.callback = null;
                    }
                }
            });
        }

        @Override
        public void onVideoRecorded(CameraManager2 cameraView, final File videoFile) {
            CameraThreads.runInBackground(new Runnable() {
                @Override
                public void run() {
                    String thumbPath = MediaFiles.createVideoThumbnail(videoFile);
                    if(CameraStateHandler.this.callback != null) {
                        JsonParams params = new JsonParams();
                        params.put ("tempVideoPath","file://" + videoFile.getAbsolutePath());
                        params.put ("tempThumbPath","file://" + thumbPath);
                        CameraStateHandler.this.callback.callWithMap (params);
                        CameraStateHandler.this.callback = null;
                    }
                }
            });
        }
    }
}
