/*
 * Plays one vibration of the given length and amplitude through VibrationEffect, which needs API
 * 26, so callers check the version first.
 */
package com.evdavex.stable.device2;

import android.os.VibrationEffect;
import android.os.Vibrator;

class VibrationCompat {
    static void vibrateOneShot(Vibrator vibrator, long duration, int amplitude) {
        if (duration > 0 && vibrator != null) {
            VibrationEffect eff = VibrationEffect.createOneShot(duration, amplitude);
            vibrator.vibrate(eff);
        }
    }
}
