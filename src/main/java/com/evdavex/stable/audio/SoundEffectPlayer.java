/*
 * Lazily created singleton, shared across the process, holding a SoundPool and an AudioManager; it
 * plays the system key-click effect and reads the ringer mode.
 */
package com.evdavex.stable.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.evdavex.stable.device.SystemServices;

public final class SoundEffectPlayer {
    private final Context appContext;
    private final SoundPool soundPool;
    /**
     * Created on the first getInstance call; any Context passed afterwards is ignored.
     */
    private static SoundEffectPlayer instance;
    private final SparseIntArray soundIds = new SparseIntArray();
    private AudioManager audioManager;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    private SoundEffectPlayer(Context context) {
        // Keeps the application context so the singleton does not hold on to the Activity or View
        // context passed in.
        appContext = context.getApplicationContext();
        // Before Lollipop only the deprecated constructor exists; both branches allow 5
        // simultaneous streams on music/media output.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        } else {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(5);
            AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
            attributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
            attributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            builder.setAudioAttributes(attributesBuilder.build());
            soundPool = builder.build();
        }
    }


    public static SoundEffectPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundEffectPlayer(context);
        }
        return instance;
    }

    public void playClickSound() {
        try {
            AudioManager manager = getAudioManager();
            // Failures are printed and swallowed, so a click never throws.
            manager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = SystemServices.getAudioManager(appContext);
        }
        return audioManager;
    }

    /**
     * Creates the singleton if needed just to reach the cached AudioManager.
     */
    public static int getRingerMode(Context context) {
        return getInstance(context).getAudioManager().getRingerMode();
    }
}
