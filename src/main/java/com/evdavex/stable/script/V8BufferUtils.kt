/*
 * Converts between JVM byte buffers and J2V8 ArrayBuffers and turns script arguments into JVM
 * values. Byte arrays are copied into direct buffers before being handed to the engine through the
 * module context. V8ArrayBuffers are read back into fresh byte arrays by toBytes, which
 * toByteBuffer wraps. The other helpers delegate to V8ObjectUtils, test for V8's undefined value
 * or pick entries from argument maps.
 */
package com.evdavex.stable.script

import com.evdavex.stable.referer.JsonMap
import com.evdavex.stable.referer.ModuleContext
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8ArrayBuffer
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.ArrayBuffer
import com.eclipsesource.v8.utils.TypeAdapter
import com.eclipsesource.v8.utils.TypedArray
import com.eclipsesource.v8.utils.V8ObjectUtils
import java.nio.ByteBuffer
import java.util.HashMap

object V8BufferUtils {
    @JvmStatic
    fun toDirectBuffer(bytes: ByteArray): ByteBuffer {
        val buf = ByteBuffer.allocateDirect(bytes.size)
        buf.put(bytes)
        // put leaves the position at the end, so 5 bytes give position 5, and rewind sets it to 0
        // so all 5 bytes can be read.
        buf.rewind()
        return buf
    }

    @JvmStatic
    fun toByteBuffer(v8ArrayBuffer: V8ArrayBuffer): ByteBuffer = ByteBuffer.wrap(v8ArrayBuffer.toBytes())

    @JvmStatic
    fun getV8Value(obj: Any?) = V8ObjectUtils.getValue(obj)

    @JvmStatic
    fun toV8ArrayBuffer(buffer: ByteBuffer, module: ModuleContext): V8ArrayBuffer {
        return module.engine.createArrayBuffer(buffer)
    }

    @JvmStatic
    fun bytesToV8ArrayBuffer(bytes: ByteArray, module: ModuleContext): V8ArrayBuffer {
        val buf = toDirectBuffer(bytes)
        return module.engine.createArrayBuffer(buf)
    }

    @JvmStatic
    fun V8ArrayBuffer.toBytes(): ByteArray {
        // clear resets the position to 0 and the limit to the capacity without erasing data, so
        // the whole buffer is copied whatever was read before.
        this.clear()
        val buf = ByteArray(this.remaining())
        this.get(buf)
        return buf
    }

    @JvmStatic
    fun isUndefined(v: Any?): Boolean = V8.getUndefined() == v

    @JvmStatic
    fun getTypedArrayValue(v8Array: V8Array, index: Int, def: Any?): Any? {
        return V8ObjectUtils.getTypedArray(v8Array, index, def)
    }

    // Only ArrayBuffer and TypedArray arguments are accepted; anything else fails.
    @JvmStatic
    fun JsonMap.getArrayBufferArg(s: String): V8ArrayBuffer {
        // For a TypedArray, the buffer behind the view is returned rather than a copy of the
        // view's range.
        return when (val obj = get(s)) {
            is ArrayBuffer -> obj.v8ArrayBuffer
            is TypedArray -> obj.v8TypedArray.buffer
            else -> throw NullPointerException("null cannot be cast to non-null type V8ArrayBuffer")
        }
    }

    // String arguments are parsed as JSON first; otherwise the converted value, or an empty map if none.
    @JvmStatic
    fun getValueOrEmptyMap(parameters: V8Array, index: Int, typeAdapter: TypeAdapter): Any {
        var map: Any? = null
        // A string that JsonMap.parse turns into a map is used as-is, and if parsing gives null,
        // the normal conversion below is tried.
        if (parameters.getType(index) == V8Value.STRING) {
            val jsonObject = JsonMap.parse(parameters.getString(index))
            if (jsonObject != null) {
                map = jsonObject
            }
        }
        if (map == null) {
            map = V8ObjectUtils.getValue(parameters, index, typeAdapter)
        }
        // A null argument becomes an empty HashMap, so callers never receive null.
        if (map == null) {
            map = HashMap<Any, Any>()
        }
        return map
    }
}
