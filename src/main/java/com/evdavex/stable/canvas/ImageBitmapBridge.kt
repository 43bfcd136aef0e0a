/*
 * Exposes bitmap loading to script under the binder name "$imagebitmap". create builds a
 * BitmapLoader from an optional crop rectangle, optional resize size and a scaling quality, and
 * callMethod then runs one load command on that loader. Each command reads the onSuccess and
 * onError callbacks from the call's argument map and picks its source: encoded bytes, a canvas,
 * another loader or raw pixel data. detachView clears the loader's bitmap.
 */
package com.evdavex.stable.canvas

import android.graphics.Rect
import com.evdavex.stable.bitmap.BitmapLoader
import com.evdavex.stable.binding.BaseBinder
import com.evdavex.stable.referer.JsonMap
import com.evdavex.stable.referer.ModuleContext
import com.evdavex.stable.script.FunctionInvoker
import com.evdavex.stable.script.JsEmitter
import com.evdavex.stable.script.V8BufferUtils.getArrayBufferArg
import com.eclipsesource.v8.utils.TypedArray

class ImageBitmapBridge(module: ModuleContext) :
    BaseBinder<BitmapLoader>(module) {
    override fun getName(): String = "\$imagebitmap"

    override fun create(name: String, args: JsonMap): BitmapLoader {
        val rectConfig = args.getObject("rect") as? JsonMap
        // Missing keys default to 0, so sx=10, sy=20, sw=30, sh=40 gives Rect(10, 20, 40, 60), and
        // an empty "rect" object gives Rect(0, 0, 0, 0).
        val rect = rectConfig?.let {
            val sx = it.getInt("sx") ?: 0
            val sy = it.getInt("sy") ?: 0
            val sw = it.getInt("sw") ?: 0
            val sh = it.getInt("sh") ?: 0
            Rect(sx, sy, sx + sw, sy + sh)
        }
        val resizeWidth = args.getInt("resizeWidth")
        val resizeHeight = args.getInt("resizeHeight")
        // A missing or unmatched "resizeQuality" label yields null from fromLabel, which falls
        // back to LOW.
        val scale = BitmapLoader.ScaleQuality.fromLabel(args.getString("resizeQuality")) ?: BitmapLoader.ScaleQuality.LOW
        return BitmapLoader(host, rect, resizeWidth, resizeHeight, scale)
    }

    override fun callMethod(
        bitmap: BitmapLoader,
        command: String,
        thisArg: JsonMap,
        jsEmitter: JsEmitter
    ): Any? {
        // Either callback may be absent, and the nullable casts then give null, but a value that
        // is not a FunctionInvoker fails the cast.
        val onSuccess = thisArg.get("onSuccess")
        val onSuccessFunction = onSuccess as FunctionInvoker?
        val onError = thisArg.get("onError")
        val onErrorFunction = onError as FunctionInvoker?
        when (command) {
            "loadEncodedImage" -> {
                val buffer = thisArg.getArrayBufferArg("image")
                bitmap.loadFromBuffer(buffer, onSuccessFunction, onErrorFunction)
                // The V8 handle taken from the argument is released once loadFromBuffer returns.
                buffer.close()
            }

            "loadCanvas" -> {
                // The "image" string is resolved through getService, and a null result goes to
                // onError instead of loading.
                val canvas = getService(thisArg.getString("image"), CanvasView::class.java)
                if (canvas != null) {
                    bitmap.loadFromSource(canvas, onSuccessFunction, onErrorFunction)
                } else {
                    onErrorFunction!!.invokeAll("Could not find Canvas to create ImageBitmap from")
                }
            }

            "loadImageBitmap" -> {
                val source = getService(thisArg.getString("image"), BitmapLoader::class.java)
                if (source != null) {
                    bitmap.loadFrom(source, onSuccessFunction, onErrorFunction)
                } else {
                    onErrorFunction!!.invokeAll("Could not find ImageBitmap to create ImageBitmap from")
                }
            }

            "loadImageData" -> {
                val array = thisArg.get("image") as TypedArray
                val width = thisArg.getInt("width")
                val height = thisArg.getInt("height")
                // Only the V8 view is passed on, and it is closed after loadPixels returns.
                val v8Array = array.getV8TypedArray()
                bitmap.loadPixels(v8Array, width, height, onSuccessFunction, onErrorFunction)
                v8Array.close()
            }
        }

        // Every command returns null, so results reach script only through the callbacks, and
        // unknown commands do nothing.
        return null
    }

    override fun detachView(bitmap: BitmapLoader) {
        bitmap.clearBitmap()
    }
}
