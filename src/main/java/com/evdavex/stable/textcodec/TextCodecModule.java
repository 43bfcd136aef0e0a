package com.evdavex.stable.textcodec;

import com.evdavex.stable.binding.BaseBinder;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.registry.Accessor;
import com.evdavex.stable.registry.AttributeHandler;
import com.evdavex.stable.script.JsEmitter;
import com.evdavex.stable.script.V8BufferUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * The "$textcodec" script object: text to bytes and back in the charset it was created with
 * ("encoding", UTF-8 when none is given). encode(text) answers an ArrayBuffer, decode(buffer) a
 * string; the "encoding" property names the charset.
 */
public class TextCodecModule extends BaseBinder<Charset> {

    private final Accessor<Charset> accessor = new AttributeHandler<Charset>() {
        @Override
        public Object getProperty(Charset charset, String key) {
            return "encoding".equals(key) ? charset.name().toLowerCase() : null;
        }
    };

    public TextCodecModule(ModuleContext context) {
        super(context);
    }

    @Override
    public Charset create(String name, JsonMap options) {
        String encoding = options.getString("encoding");
        return Charset.forName(encoding != null ? encoding : "UTF-8");
    }

    @Override
    public Accessor<Charset> getAccessor(Charset charset) {
        return accessor;
    }

    @Override
    public Object callMethod(Charset charset, String method, JsonMap args, JsEmitter callback) {
        switch (method) {
            case "encode":
                String text = args.getString("js_parameters");
                byte[] bytes = (text != null ? text : "").getBytes(charset);
                return V8BufferUtils.bytesToV8ArrayBuffer(bytes, getHost());
            case "decode":
                ByteBuffer buffer = V8BufferUtils.toByteBuffer(
                        V8BufferUtils.getArrayBufferArg(args, "js_parameters"));
                return charset.decode(buffer).toString();
        }
        return null;
    }

    @Override
    public String getName() {
        return "$textcodec";
    }
}
