/*
 * Applies a saturation filter to a view, or draws a view into a bitmap and returns it to the
 * module caller as a file or as base64 data. In both cases the view is looked up by elementId, and
 * a missing one is reported through moduleContext.error with a msg. Encoding and writing run on a
 * new thread, which ends with a success or an error call on moduleContext.
 */
package com.evdavex.stable.screen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

import com.evdavex.stable.debug.DebugLogger;
import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.util.JsonWrapper;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;

public class ScreenCaptureHelper {
    public static void applySaturation(Activity a, com.uzmap.pkg.uzcore.a m, String elementId, float value, UZModuleContext moduleContext) {
        View view = m.a(elementId);
        if (null == view) {
            JsonWrapper retJason = new JsonWrapper();
            retJason.put("msg", "do not find view: " + elementId);
            moduleContext.error(retJason.getJson());
        } else{

            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 renders the view in grayscale and 1 leaves colours unchanged. The
            // filter rides on a hardware layer paint, so it stays until the layer type changes.
            colorMatrix.setSaturation(value);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
    public static final void captureView(Activity activity, com.uzmap.pkg.uzcore.a m, String elementId, String encoding, UZModuleContext moduleContext, String absolutePath) {
        View view = m.a(elementId);
        if (null == view) {
            JsonWrapper retJason = new JsonWrapper();
            retJason.put("msg", "do not find view: " + elementId);
            moduleContext.error(retJason.getJson());
        } else {
            Bitmap bitmap = captureBitmap(activity, view);
            // Without a module context there is nowhere to report, so the bitmap is recycled
            // instead of saved.
            if (moduleContext != null) {
                savePicture(bitmap, encoding, moduleContext, absolutePath);
            } else if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    public static Bitmap captureBitmap(Activity activity, View view) {
        Bitmap bitmap = null;
        int width = view.getWidth();
        int height = view.getHeight();
        try {
            // RGB_565 has no alpha, so the canvas is filled with white (-1) first. A zero width or
            // height makes createBitmap throw, and the catch turns that into a null result.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(-1);
            view.draw(canvas);
        } catch (Throwable e) {
            // Failures (such as OOM) leave the bitmap as far as it was created.
        }
        return bitmap;
    }

    private static void savePicture(final Bitmap bitmap, final String str, final UZModuleContext moduleContext, final String pathStr) {
        if (bitmap == null) {
            JsonWrapper retJason = new JsonWrapper();
            retJason.put("msg", "save picture aborted, it may be catched OOM.");
            moduleContext.error(retJason.getJson());
            return;
        }
        new Thread("Acme-ScreenCaptureSave-" + CacheKeys.nextId()) {
            @Override
            public void run() {
                boolean isSuccess;
                String base64Data = "";
                // Only the exact string base64 selects encoding. Any other value, null included,
                // writes a file at pathStr.
                if ("base64".equals(str)) {
                    base64Data = BitmapCodec.encodeBase64(bitmap);
                    isSuccess = true;
                } else {
                    try {
                        File file = new File(pathStr);
                        // Parent folders are created only when the target file does not exist yet;
                        // an existing file goes straight to saveToFile.
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                        }
                        isSuccess = BitmapCodec.saveToFile(bitmap, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLogger.getInstance().warn("ScreenCapture savePicture failed: " + e.getMessage());
                        isSuccess = false;
                    }
                }
                JsonWrapper retJason = new JsonWrapper();
                if (isSuccess) {
                    // Both keys are always sent. In base64 mode savePath still carries pathStr,
                    // and in file mode base64Data is empty.
                    retJason.put("savePath", pathStr);
                    retJason.put("base64Data", base64Data);
                    moduleContext.success(retJason.getJson(), true);
                    return;
                }
                retJason.put("msg", "save picture aborted.");
                moduleContext.error(retJason.getJson());
            }
        }.start();
    }
}
