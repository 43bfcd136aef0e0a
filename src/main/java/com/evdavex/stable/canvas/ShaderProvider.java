/*
 * Builds an Android Shader from settings pushed in through the ShaderSource setters and caches it
 * on first use. setImage, setGradientPoints and addStop only store values; getShader then chooses
 * a bitmap pattern when both an image key and a repeat mode are set, and otherwise a gradient from
 * the collected colour stops. Once a shader is cached, later setter calls no longer change what
 * getShader returns.
 */
package com.evdavex.stable.canvas;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.evdavex.stable.core.RenderContext;
import com.evdavex.stable.graphics.ShaderSource;
import com.evdavex.stable.image.BitmapResource;

import java.util.ArrayList;
import java.util.List;

/**
 * ShaderProvider creates a Shader for use with Android Canvas: a linear or
 * radial gradient, or a bitmap pattern when an image has been supplied.
 */
final class ShaderProvider implements ShaderSource {
    private RenderContext resources;
    private String imageKey;
    private String repeatMode;

    private final List<ShaderSource.ColorStop> stops;
    private float startX, startY, endX, endY;
    private float startRadius, endRadius;
    /**
     * Stays null until a build yields a shader, so a missing bitmap is looked up again on each
     * getShader call.
     */
    private Shader cachedShader;

    public ShaderProvider(RenderContext resources) {
        this.resources = resources;
        stops = new ArrayList<>();
    }

    /**
     * Returns null when the cache entry is absent or is not a BitmapResource, or when it holds no
     * bitmap.
     */
    private Shader createBitmapShader() {

        final Object image = resources.getResourceCache().getObject(imageKey);
        final Bitmap bitmap;

        if (image instanceof BitmapResource) {
            bitmap = ((BitmapResource) image).getBitmap();
        } else {
            bitmap = null;
        }

        if (bitmap != null) {
            // "repeat" tiles both axes, "repeat-x" and "repeat-y" tile only their own axis, and
            // any other mode clamps; for example "repeat-y" gives x CLAMP and y REPEAT.
            Shader.TileMode x = "repeat".equals(repeatMode) || "repeat-x".equals(repeatMode) ?
                    Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;

            Shader.TileMode y = "repeat".equals(repeatMode) || "repeat-y".equals(repeatMode) ?
                    Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;


            return new BitmapShader(bitmap, x, y);
        }
        return null;
    }

    private Shader createGradientShader() {
        final List<ShaderSource.ColorStop> stops = this.stops;
        // Stops are copied into parallel position and colour arrays in the order they were added;
        // no sorting is done.
        float[] stopPositions = new float[stops.size()];
        int[] stopColors = new int[stops.size()];

        for (int i = 0; i < stops.size(); i++) {
            ShaderSource.ColorStop stopData = stops.get(i);
            stopPositions[i] = stopData.offset;
            stopColors[i] = stopData.color;
        }

        float x0 = this.startX;
        float y0 = this.startY;

        float x1 = this.endX;
        float y1 = this.endY;

        // A radial gradient is centred on the end point with the end radius, so radii 0 and 50
        // with end (10, 20) give a circle of radius 50 at (10, 20); the start point and start
        // radius are not used on this path.
        if (isRadial()) {
            float radius = this.endRadius;
            return new RadialGradient(x1, y1, radius, stopColors, stopPositions, Shader.TileMode.CLAMP);
        } else {
            return new LinearGradient(x0, y0, x1, y1, stopColors, stopPositions, Shader.TileMode.CLAMP);
        }
    }

    @Override
    public void setGradientPoints(float x0, float y0, float r0, float x1, float y1, float r1) {
        this.startX = x0;
        this.startY = y0;
        this.startRadius = r0;
        this.endX = x1;
        this.endY = y1;
        this.endRadius = r1;
    }

    public boolean hasImage() {
        return imageKey != null && repeatMode != null;
    }

    public boolean isRadial() {
        // Any positive radius switches getShader to the radial branch; with both radii zero or
        // negative the gradient is linear.
        return startRadius > 0 || endRadius > 0;
    }

    @Override
    public void setImage(String imageKey, String repeatMode) {
        this.imageKey = imageKey;
        this.repeatMode = repeatMode;
    }

    @Override
    public void addStop(ShaderSource.ColorStop stop) {
        stops.add(stop);
    }

    @Override
    public Shader getShader() {
        if (cachedShader != null) {
            return cachedShader;
        } else if (hasImage()) {
            cachedShader = createBitmapShader();
        } else {
            cachedShader = createGradientShader();
        }
        return cachedShader;
    }
}
