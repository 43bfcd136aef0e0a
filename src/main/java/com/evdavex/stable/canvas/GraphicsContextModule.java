/*
 * Binds the script-side graphics context, registered as "$graphics", to a GraphicalContext made
 * for the CanvasView named by the "parent" parameter, and dispatches its calls. flush turns the
 * batched action list into typed Java arrays and runs it through the CanvasBatchExecutor against
 * the context. It then invalidates the view and returns the query answers. getImageData and
 * putImageData move pixels between the view's bitmap and script buffers as four bytes per pixel in
 * R, G, B, A order. measureText and init go straight to the context.
 */
package com.evdavex.stable.canvas;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evdavex.stable.binding.BaseBinder;
import com.evdavex.stable.bridge.ValueMap;
import com.evdavex.stable.canvas2.CanvasBatchExecutor;
import com.evdavex.stable.canvas2.CanvasOperations;
import com.evdavex.stable.data.FontSpec;
import com.evdavex.stable.data.ListDataView;
import com.evdavex.stable.referer.JsonMap;
import com.evdavex.stable.referer.ModuleContext;
import com.evdavex.stable.script.JsEmitter;
import com.eclipsesource.v8.V8ArrayBuffer;
import com.eclipsesource.v8.V8TypedArray;
import com.eclipsesource.v8.utils.TypedArray;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class GraphicsContextModule extends BaseBinder<GraphicalContext> {
    /**
     * Built once in the constructor; flush skips execution when it is null.
     */
    private CanvasBatchExecutor renderer;

    public GraphicsContextModule(ModuleContext engine) {
        super(engine);
        initRenderer(engine);
    }

    private Object measureText(GraphicalContext ctx, JsonMap obj) {
        String text = obj.getString("text");
        String spec = obj.getString("font");
        float width = ctx.measureText(text, FontSpec.load(getHost(), spec));
        // Answers {width: w}, with the width of the text in the named font.
        ValueMap result = new ValueMap();
        result.put("width", width);
        return result;
    }

    private void putImageData(GraphicalContext ctx, JsonMap params) {
        int canvasWidth = params.getInt("width");
        int canvasHeight = params.getInt("height");
        int dx = params.getInt("x");
        int dy = params.getInt("y");
        int dirtyX = params.getInt("dirtyX");
        int dirtyY = params.getInt("dirtyY");
        int dirtyWidth = params.getInt("dirtyWidth");
        int dirtyHeight = params.getInt("dirtyHeight");
        // Rect takes left, top, right, bottom, so the source spans from (x, y) to (width, height)
        // in the built bitmap. The dirty rectangle is the destination, and differing sizes are
        // scaled.
        Rect src = new Rect(dx, dy, canvasWidth, canvasHeight);
        RectF dst = new RectF((float) dirtyX, (float) dirtyY, (float) (dirtyX + dirtyWidth), (float) (dirtyY + dirtyHeight));
        // The typed array handle is closed by createPixelBuffer, both on success and on a size
        // error.
        V8TypedArray typedArray = ((TypedArray) params.getObject("data")).getV8TypedArray();
        ctx.drawBitmapRect(createPixelBuffer(canvasWidth, canvasHeight, typedArray), src, dst);
    }

    @Override
    public GraphicalContext create(String id, JsonMap params) {
        // When no CanvasView is found for the parent, creation throws.
        CanvasView canvas = getService(params.getString("parent"), CanvasView.class);
        if (canvas != null) {
            return new GraphicalContext(canvas);
        }
        throw new IllegalStateException("GraphicalContext parent is not a Canvas");
    }

    @Override
    public Object callMethod(GraphicalContext ctx, String method, JsonMap obj, JsEmitter emitter) {
        int c;
        switch (method) {
            case "measureText":
                c = 0;
                break;
            case "getImageData":
                c = 1;
                break;
            case "init":
                c = 2;
                break;
            case "flush":
                c = 3;
                break;
            case "putImageData":
                c = 4;
                break;
            default:
                c = -1;
                break;
        }
        // Codes: 0 measureText, 1 getImageData, 2 init, 3 flush, 4 putImageData; any other name
        // returns null.
        if (c != 0) {
            if (c != 1) {
                if (c != 2) {
                    if (c == 3) {
                        return flushActions(ctx, obj);
                    } else if (c == 4) {
                        putImageData(ctx, obj);
                    }
                } else {
                    // A missing width or height becomes 0, which leaves the view without a bitmap.
                    ctx.init(optIntArg(obj, "width"), optIntArg(obj, "height"));
                }
                return null;
            }
            return getImageData(ctx, obj);
        }
        return measureText(ctx, obj);
    }

    private Object getImageData(GraphicalContext ctx, JsonMap obj) {
        // All four keys are required.
        int x = obj.getInt("x").intValue();
        int y = obj.getInt("y").intValue();
        int width = obj.getInt("width").intValue();
        int height = obj.getInt("height").intValue();
        return readImageData(ctx, x, y, width, height);
    }

    @Override
    public void detachView(GraphicalContext ctx) {
        // Empties the context's resource cache and save stack.
        ctx.clearState();
    }

    /**
     * Returns the answers of the queries in the batch (isPointInPath, isPointInStroke,
     * measureText) in order, or null when there were none.
     */
    private List<Object> flushActions(GraphicalContext ctx, JsonMap obj) {
        List<Object> actions = obj.getList("actionlist", Object.class);
        // Without an action list nothing runs and the view isn't invalidated, but pending answers
        // are still taken.
        if (actions != null) {
            CanvasBatchExecutor executor = this.renderer;
            if (executor != null) {
                executor.execute(ctx, new ListDataView(toArrays(actions)));
            }
            // A redraw is requested even when no executor exists.
            ctx.invalidateView();
        }
        return ctx.takeResults();
    }

    /**
     * The script bridge hands the batch's arrays over as lists; the executor reads the codes and
     * the typed values as Java arrays (ints, doubles, booleans, strings, ints).
     */
    private static List<Object> toArrays(List<Object> parts) {
        Class<?>[] types = {int.class, double.class, boolean.class, String.class, int.class};
        // The copy keeps entries that are already arrays, and any entries past the fifth,
        // unchanged.
        List<Object> arrays = new ArrayList<>(parts);
        for (int i = 0; i < types.length; i++) {
            // Needs at least five entries; get throws otherwise.
            if (parts.get(i) instanceof List) {
                List<?> values = (List<?>) parts.get(i);
                Object array = Array.newInstance(types[i], values.size());
                for (int j = 0; j < values.size(); j++) {
                    Object value = values.get(j);
                    // Numbers in an int slot are truncated (3.7 becomes 3) and other numbers
                    // become doubles. Anything else is stored as is, so a value that doesn't fit
                    // its slot's array type makes Array.set throw.
                    Array.set(array, j, value instanceof Number && types[i] == int.class ? (Object) ((Number) value).intValue()
                            : value instanceof Number ? (Object) ((Number) value).doubleValue() : value);
                }
                arrays.set(i, array);
            }
        }
        return arrays;
    }

    private V8ArrayBuffer readImageData(GraphicalContext ctx, int x, int y, int w, int h) {
        ModuleContext runtime = getHost();
        // Rejects negative sizes and any size whose byte count w * h * 4 would pass
        // Integer.MAX_VALUE. For example, 50000 by 20000 is 10^9 pixels, above the 536870911
        // limit.
        if (w < 0 || h < 0 || (long) w * h > Integer.MAX_VALUE / 4) {
            throw new IllegalArgumentException("Invalid image data size: " + w + "x" + h);
        }
        // If init was given a zero size, getBitmap() is null here and every pixel reads as transparent.
        Bitmap bitmap = ctx.getView().getBitmap();
        int bitmapWidth = bitmap != null ? bitmap.getWidth() : 0;
        int bitmapHeight = bitmap != null ? bitmap.getHeight() : 0;
        V8ArrayBuffer buffer = runtime.getEngine().createArrayBuffer(w * h * 4);
        for (int row = 0; row < h; row++) {
            // Coordinates are widened to long so that a large x or y plus the offset can't wrap.
            long dy = (long) y + row;
            for (int col = 0; col < w; col++) {
                long dx = (long) x + col;
                int pixel = Color.TRANSPARENT;
                // Pixels outside the bitmap, including negative coordinates, read as transparent.
                if (dx >= 0 && dx < bitmapWidth && dy >= 0 && dy < bitmapHeight) {
                    pixel = bitmap.getPixel((int) dx, (int) dy);
                }
                // Each pixel is written as the next four bytes, red first and alpha last; the byte
                // cast keeps the 0..255 bit pattern.
                buffer.put((byte) Color.red(pixel));
                buffer.put((byte) Color.green(pixel));
                buffer.put((byte) Color.blue(pixel));
                buffer.put((byte) Color.alpha(pixel));
            }
        }
        return buffer;
    }

    private int optIntArg(JsonMap obj, String key) {
        Integer value = obj.getInt(key);
        // A missing key reads as 0.
        return value != null ? value.intValue() : 0;
    }

    private Bitmap createPixelBuffer(int width, int height, V8TypedArray pixels) {
        // A 2 by 1 image needs at least 8 elements; fewer, or a non-positive side, closes the
        // array and throws.
        if (width <= 0 || height <= 0 || (long) width * height > pixels.length() / 4) {
            pixels.close();
            throw new IllegalArgumentException("Invalid image data size: " + width + "x" + height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Elements come in R, G, B, A order, so index + 3 supplies the alpha to
                // Color.argb.
                bitmap.setPixel(x, y, Color.argb(pixels.getInteger(index + 3), pixels.getInteger(index), pixels.getInteger(index + 1), pixels.getInteger(index + 2)));
                index += 4;
            }
        }
        pixels.close();
        return bitmap;
    }

    private void initRenderer(ModuleContext engine) {
        this.renderer = CanvasOperations.create(engine);
    }

    @Override
    public String getName() {
        return "$graphics";
    }
}
