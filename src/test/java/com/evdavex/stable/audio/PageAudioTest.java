package com.evdavex.stable.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.evdavex.stable.device3.StorageBridge;
import com.evdavex.stable.module2.EnginePage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageAudioTest {

    @Test
    public void pagesPlayPauseSeekAndStopASound() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        EnginePage engine = EnginePage.start();
        File sound = new File(engine.activity.getFilesDir(), "ding.mp3");
        Files.write(sound.toPath(), new byte[]{'I', 'D', '3', 0});
        String play = "{\"path\":\"" + sound.getPath() + "\"}";

        engine.call("startPlay", play);
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(State.STARTED, player.getState());
        engine.call("pausePlay", "{}");
        assertEquals(State.PAUSED, player.getState());
        engine.call("seekPlay", "{\"position\":1200}");
        EnginePage.idle(100);
        assertEquals(1200, player.getCurrentPositionRaw());
        engine.call("startPlay", "{}");
        assertSame(player, shadowOf(players.get(players.size() - 1)));
        assertEquals(State.STARTED, player.getState());
        engine.call("stopPlay", "{}");
        assertEquals(State.END, player.getState());

        // the end of the sound answers the call that started it
        engine.call("startPlay", play);
        shadowOf(players.get(1)).invokeCompletionListener();
        assertTrue(engine.answer().getJSONObject(1).getBoolean("status"));
        engine.call("startPlay", "{\"path\":\"/no/such.mp3\"}");
        assertTrue(engine.answer().getJSONObject(2).getString("msg").contains("Not Found"));

        // the click sound pages ask for
        ((StorageBridge) shadowOf(engine.page()).getJavascriptInterface(StorageBridge.NAME)).clickEffect("");
    }

    @Test
    public void pagesRecordToAmrAndWavFiles() throws Exception {
        EnginePage engine = EnginePage.start();
        engine.call("startRecord", "{\"path\":\"fs://voice/note.amr\"}");
        engine.call("stopRecord", "{}");
        String amr = engine.answer().getJSONObject(1).getString("path");
        assertTrue(amr, amr.startsWith("/") && amr.endsWith("/voice/note.amr"));
        assertTrue(new File(amr).getParentFile().isDirectory());

        engine.call("startRecord", "{\"path\":\"fs://voice/note.wav\"}");
        Thread.sleep(200);
        engine.call("stopRecord", "{}");
        JSONObject wav = engine.answer(5000).getJSONObject(1);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(wav.getString("path"))) {
            in.read(head);
        }
        assertEquals("RIFF", new String(head, "US-ASCII"));
    }
}
