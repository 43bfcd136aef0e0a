/*
 * Scales a bitmap to fill a target size and crops the overflow evenly from both sides. It returns
 * the input unchanged when the input is null, when any exception occurs, or in landscape when the
 * aspect ratios already match and the source is wider than tall.
 */
package com.evdavex.stable.util;

import android.graphics.Bitmap;

import com.evdavex.stable.frame.AppEnv;

public final class BitmapUtil {
    public static Bitmap centerCropScale(Bitmap bitmap, int targetW, int targetH) {
        if (bitmap == null) {
            return bitmap;
        }
        if (AppEnv.isPortrait()) {
            // Scale to the target width, then crop the height symmetrically
            try {
                // Example: a 200×400 source with a 100×150 target scales to 100×200. cropY is then
                // (200−150)/2 = 25, so the crop keeps rows 25 to 174.
                int destHeight = Math.round((((float) bitmap.getHeight()) * ((float) targetW) * 1.0f) / ((float) bitmap.getWidth()));
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, targetW, destHeight, true);
                int cropY = (destHeight - targetH) / 2;
                if (cropY < 0) {
                    cropY = 0;
                }
                Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, cropY, scaledBitmap.getWidth(), scaledBitmap.getHeight() - (cropY * 2));
                // createBitmap can hand back its source when nothing is cut, so the scaled copy is
                // recycled only when a distinct bitmap comes back.
                if (!croppedBitmap.equals(scaledBitmap)) {
                    scaledBitmap.recycle();
                }
                return croppedBitmap;
            } catch (Exception e) {
                return bitmap;
            }
        }
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        if (srcWidth * targetH != targetW * srcHeight || srcWidth <= srcHeight) {
            float scale;
            int startX = 0;
            int startY = 0;
            // When the source is relatively wider than the target, it is scaled by height and
            // cropped in width. Example: 400×200 into 100×100 gives scale 0.5 and startX =
            // |round((100−200)×0.5)| = 50. That yields a 200×100 scaled copy and a 100-wide crop
            // starting at x=50.
            if (srcWidth * targetH > targetW * srcHeight) {
                scale = ((float) targetH) / ((float) srcHeight);
                startX = Math.round((targetW - srcWidth * scale) * 0.5f);
                if (startX < 0) {
                    startX = -startX;
                }
            } else {
                scale = ((float) targetW) / ((float) srcWidth);
                startY = Math.round((targetH - srcHeight * scale) * 0.5f);
                if (startY < 0) {
                    startY = -startY;
                }
            }
            int destWidth = Math.round(((float) srcWidth) * scale);
            int destHeight2 = Math.round(((float) srcHeight) * scale);
            if (startX > destWidth) {
                startX = 0;
            }
            try {
                Bitmap scaledBitmap2 = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight2, true);
                Bitmap croppedBitmap2 = Bitmap.createBitmap(scaledBitmap2, startX, startY, scaledBitmap2.getWidth() - (startX * 2), scaledBitmap2.getHeight() - (startY * 2));
                if (!croppedBitmap2.equals(scaledBitmap2)) {
                    scaledBitmap2.recycle();
                }
                return croppedBitmap2;
            } catch (Exception e2) {
                return bitmap;
            }
        } else {
            return bitmap;
        }
    }
}
