package com.evdavex.stable.audioview;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.videocontrol.ControlBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
  private static final String SONG = "http://127.0.0.1/song.mp3";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** An audio element "a" (props) on the page, its events bound; the song lasts 5 s. */
  private NativePageRun open(String props) throws Exception {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SONG), new ShadowMediaPlayer.MediaInfo(5000, 100));
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var a = {};\n"
            + "['play', 'pause', 'ended', 'error', 'waiting', 'progress'].forEach(function (e) {\n"
            + "  a[e] = function () { got.push(e); };\n"
            + "});\n"
            + "a.timeupdate = function (e) { got.push('time:' + e.detail.currentTime + '/' + e.detail.duration); };\n"
            + "var props = {" + props + "};\n"
            + "props.id = 'a';\n"
            + "avm.E('a', 'create', {type: 'audio', props: props});\n"
            + "avm.E('a', 'update', {parent: 'root-view'});\n"
            + "Object.keys(a).forEach(function (e) { avm.E('a', 'addEvent', {name: e}); });\n"
            + "function call(method) { avm.E('a', 'invoke', {method: method, args: {}}); }\n"
            + "function read(name) { return avm.E('a', 'read', {name: name}); }\n");
    NativePageInput.layout(app);
    return app;
  }

  private static Object events(NativePageRun app) {
    return app.eval("var e = got.join(' '); got = []; e");
  }

  @Test
  public void audioPlaysPausesSeeksAndEnds() throws Exception {
    NativePageRun app = open("src: '" + SONG + "'");
    app.eval("call('play')");
    app.idle(1200);
    // timeupdate in whole seconds
    assertEquals("time:0/5 play time:1/5", events(app));
    assertEquals(1100, app.eval("read('currentTime')"));
    assertEquals(5000, app.eval("read('duration')"));
    app.eval("call('pause')");
    app.idle(100);
    assertEquals("pause", events(app));
    assertEquals(1100, app.eval("read('currentTime')"));
    app.eval("avm.E('a', 'update', {currentTime: 3})");
    app.eval("call('play')");
    app.idle(2500);
    assertEquals("play time:3/5 time:4/5 ended", events(app));
  }

  @Test
  public void theControlPanelShowsAndDrivesPlayback() throws Exception {
    NativePageRun app = open("src: '" + SONG + "', controls: true");
    View audio = app.view("a");
    ControlBar panel = NativePageRun.find(audio, ControlBar.class);
    TextView button = (TextView) panel.getChildAt(0);
    assertEquals(View.VISIBLE, audio.getVisibility());
    assertEquals(44, audio.getHeight());
    assertEquals("Play", button.getText().toString());
    button.performClick();
    app.idle(1200);
    assertEquals("time:0/5 play time:1/5", events(app));
    assertEquals("Pause", button.getText().toString());
    assertEquals("00:01", ((TextView) panel.getChildAt(1)).getText().toString());
    button.performClick();
    app.idle(100);
    assertEquals("pause", events(app));
    assertEquals("Play", button.getText().toString());
  }

  @Test
  public void aLoopingSongStartsAgain() throws Exception {
    NativePageRun app = open("src: '" + SONG + "', loop: true");
    app.eval("call('play')");
    app.idle(6000);
    assertEquals("time:0/5 play time:1/5 time:2/5 time:3/5 time:4/5 time:0/5 play", events(app));
    assertEquals(800, app.eval("read('currentTime')"));
  }
}
