/*
 * Encodes a canvas view's bitmap in the requested image format and hands it back to script, either
 * as a data URL string or as an ArrayBuffer passed to an onSuccess callback. handleCustomMethod
 * picks the path by name, and both paths go through encodeCanvas, which reads "mimeType" and an
 * optional "quality" from the call's config. detachView frees the view's bitmap and stops its
 * auto-flush before the base class detaches it.
 */
package com.evdavex.stable.canvas;

import com.evdavex.stable.bitmap.EncodedImage;
import com.evdavex.stable.data.ImageFormat;
import com.evdavex.stable.image2.BitmapCodec;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.FunctionInvoker;
import com.evdavex.stable.script.ScriptError;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.script.V8BufferUtils;
import com.evdavex.stable.view.ViewComponent2;
import com.eclipsesource.v8.V8Value;

import java.io.ByteArrayOutputStream;

/**
 * Exports CanvasView content as encoded image data,
 * returned to JavaScript as a data URL or through a callback.
 */
public class CanvasExportModule extends ViewComponent2<CanvasView> {

    static String[] EXPORT_METHODS = new String[]{"toBlob", "toDataURL"};

    private final CanvasPropertyHandler propertyHandler;

    public CanvasExportModule(ModuleContext engine) {
        super(engine);
        this.propertyHandler = new CanvasPropertyHandler(engine);
    }

    @Override
    public String getName() {
        return "canvas";
    }

    private String toDataURL(CanvasView view, JsonMap config) {
        // Stays "data:," when encoding failed or produced nothing, or when base64 encoding returns
        // null.
        String dataUrl = "data:,";
        EncodedImage data = encodeCanvas(view, config);
        if (!data.isEmpty()) {
            String base64 = BitmapCodec.encodeBase64(data.data);
            if (base64 != null) {
                dataUrl = "data:" + data.mimeType + ";base64," + base64;
            }
        }
        return dataUrl;
    }

    @Override
    public CanvasPropertyHandler getAccessor(CanvasView view) {
        // One handler instance serves every view.
        return this.propertyHandler;
    }

    @Override
    public CanvasView createView(JsonMap config) {
        return new CanvasView(getHost());
    }

    private void toBlob(CanvasView view, JsonMap config) {
        EncodedImage data = encodeCanvas(view, config);
        FunctionInvoker success = (FunctionInvoker) config.getObject("onSuccess");
        if (!data.isEmpty()) {
            V8Value blob = V8BufferUtils.bytesToV8ArrayBuffer(data.data, getHost());
            if (success != null) {
                success.invokeAll(blob, data.mimeType);
            }
            // The Java-side handle to the buffer is closed once the callback has returned.
            if (blob != null) {
                blob.close();
            }
        } else if (success != null) {
            // An empty encode still answers the callback, with a single null argument.
            success.invokeAll(null);
        }
    }

    @Override
    public Object handleCustomMethod(CanvasView view, String name, JsonMap config, JsEmitter emitter) {
        // toBlob answers through the callback and returns null; unknown names also return null.
        if (name.equals("toBlob")) {
            toBlob(view, config);
        } else if (name.equals("toDataURL")) {
            return toDataURL(view, config);
        }
        return null;
    }

    @Override
    public void detachView(CanvasView view) {
        // Releasing the buffer also cancels the view's flush loop.
        view.releaseBuffer();
        super.detachView(view);
    }

    private EncodedImage encodeCanvas(CanvasView view, JsonMap params) {
        EncodedImage d = new EncodedImage();
        try {
            ImageFormat info = ImageFormat.fromMimeType(params.getString("mimeType"));
            int quality = info.getQuality();
            Float floatQuality = params.getFloat("quality");
            if (floatQuality != null) {
                // A script quality such as 0.5 becomes 50; the product is truncated, not rounded.
                quality = (int) (floatQuality.floatValue() * 100.0f);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // A view with no bitmap (sized to zero) fails here and ends in the catch, which
            // returns the still-empty result.
            view.getBitmap().compress(info.getFormat(), quality, stream);
            d.data = stream.toByteArray();
            d.mimeType = info.getMimeType();
            return d;
        } catch (Exception ex) {
            // Errors are reported to the host logger, and the empty result is returned instead of
            // an exception.
            getHost().getLogger().onError(ScriptError.fromMessageAndCause("canvas to byte array error. ", ex));
            ex.printStackTrace();
            return d;
        }
    }
}
