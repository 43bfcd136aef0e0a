/*
 * Singleton that gives the engine's web layer key-value storage backed by LocalStorage and a click
 * sound from SoundEffectPlayer, looking each one up lazily on first use.
 */
package com.evdavex.stable.device3;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.evdavex.stable.audio.SoundEffectPlayer;
import com.evdavex.stable.cache.LocalStorage;
import com.evdavex.stable.util.StringUtils;

/**
 * Js存储桥
 * */
public class StorageBridge {

    /** The name the engine's web pages (webclient.WebViewHost) find it under. */
    public static final String NAME = "uzStorage";

    private static StorageBridge instance;

    private LocalStorage storage;
    private SoundEffectPlayer soundEffectPlayer;
    private Context context;

    /**
     * Keeps only the application context, so the singleton does not hold on to the Activity or
     * other context it was created with.
     */
    private StorageBridge(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static StorageBridge getInstance(Context context) {
        if (instance == null) {
            instance = new StorageBridge(context);
        }
        return instance;
    }

    private void ensureStorage() {
        if (storage == null) {
            storage = LocalStorage.getInstance();
        }
    }

    private void ensureSoundPlayer() {
        if (soundEffectPlayer == null) {
            soundEffectPlayer = SoundEffectPlayer.getInstance(context);
        }
    }

    public final void clear() {
        ensureStorage();
        storage.clear(null);
    }

    public final void remove(String key) {
        ensureStorage();
        storage.remove(null, key);
    }

    public final void put(String key, String value) {
        // Keys that StringUtils.isEmpty rejects are dropped without storing anything.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        ensureStorage();
        storage.put(null, key, value);
    }

    public final String get(String key) {
        ensureStorage();
        return storage.get(null, key);
    }

    @JavascriptInterface
    public final void clickEffect(String value) {
        ensureSoundPlayer();
        soundEffectPlayer.playClickSound();
    }
}
