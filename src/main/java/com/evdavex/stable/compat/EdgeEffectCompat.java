/*
 * Chooses, by platform level, how a pull on an EdgeEffect is applied and how its remaining
 * distance is read, so callers get one API from old platforms up to S. The nested classes hold the
 * level-specific calls and fall back when the S-level methods throw.
 */
package com.evdavex.stable.compat;

import android.os.Build;
import android.widget.EdgeEffect;

public final class EdgeEffectCompat {

    public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance,
            float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectApi31.onPullDistance(edgeEffect, deltaDistance, displacement);
        } else {
            onPull(edgeEffect, deltaDistance, displacement);
        }
        // Below S the whole delta is reported as consumed, because the plain onPull gives no
        // consumed amount back.
        return deltaDistance;
    }

    public static void onPull(EdgeEffect edgeEffect, float deltaAmount, float displacement) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            EdgeEffectApi21.onPull(edgeEffect, deltaAmount, displacement);
        } else {
            // Before Lollipop the one-argument onPull is used, so the displacement is dropped.
            edgeEffect.onPull(deltaAmount);
        }
    }

    /**
     * Returns the pull distance needed to be released to remove the showing effect
     */
    public static float getDistance(EdgeEffect edgeEffect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return EdgeEffectApi31.getDistance(edgeEffect);
        }
        // For platforms info versions before S, EdgeEffect didn't provide the needed data
        return 0f;
    }

    private static class EdgeEffectApi31 {
        public static float onPullDistance(EdgeEffect edgeEffect, float deltaDistance,
                float displacement) {
            try {
                return edgeEffect.onPullDistance(deltaDistance, displacement);
            } catch (Throwable throwable) {
                // If the S-level call throws, the pull is still applied through onPull and zero is
                // returned as the consumed distance.
                edgeEffect.onPull(deltaDistance, displacement);
            }
            return 0.0f;
        }

        public static float getDistance(EdgeEffect edgeEffect) {
            try {
                return edgeEffect.getDistance();
            } catch (Throwable throwable) {
            }
            return 0.0f;
        }
    }

    static class EdgeEffectApi21 {
        static void onPull(EdgeEffect edgeEffect, float deltaAmount, float displacement) {
            edgeEffect.onPull(deltaAmount, displacement);
        }
    }
}
