package com.evdavex.stable.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.media.FullscreenDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
  private static final String MOVIE = "http://127.0.0.1/movie.mp4";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /** A video "v" (props) on the page, its events bound; the movie lasts 10 s and takes 100 ms to prepare. */
  private NativePageRun open(String props) throws Exception {
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MOVIE), new ShadowMediaPlayer.MediaInfo(10000, 100));
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var v = {};\n"
            + "['play', 'pause', 'ended', 'error', 'waiting', 'progress', 'loadedmetadata'].forEach(function (e) {\n"
            + "  v[e] = function () { got.push(e); };\n"
            + "});\n"
            + "v.timeupdate = function (e) { got.push('time:' + e.detail.currentTime); };\n"
            + "var props = {" + props + "};\n"
            + "props.id = 'v'; props.style = 'width:300px;height:200px';\n"
            + "avm.E('v', 'create', {type: 'video', props: props});\n"
            + "avm.E('v', 'update', {parent: 'root-view'});\n"
            + "Object.keys(v).forEach(function (e) { avm.E('v', 'addEvent', {name: e}); });\n"
            + "function call(method, args) { avm.E('v', 'invoke', {method: method, args: args || {}}); }\n"
            + "function read(name) { return avm.E('v', 'read', {name: name}); }\n");
    NativePageInput.layout(app);
    return app;
  }

  private static Object events(NativePageRun app) {
    return app.eval("var e = got.join(' '); got = []; e");
  }

  @Test
  public void aVideoPlaysPausesSeeksEndsAndGoesFullScreen() throws Exception {
    NativePageRun app = open("src: '" + MOVIE + "', controls: true");
    app.eval("call('play')");
    app.idle(200);
    assertEquals("loadedmetadata time:15 play", events(app));
    assertEquals("play", app.eval("read('state')"));
    assertEquals(10000, app.eval("read('duration')"));
    app.idle(1000);
    assertEquals("time:1000", events(app));
    assertEquals(1100, app.eval("read('currentTime')"));
    app.eval("call('pause')");
    app.idle(100);
    assertEquals("pause", events(app));
    // seconds, as the page gives them
    app.eval("call('seek', {position: 8})");
    app.eval("call('play')");
    app.idle(3000);
    assertEquals("play time:8000 time:9000 ended time:10000", events(app));
    assertEquals("finish", app.eval("read('state')"));
    app.eval("call('requestFullScreen', {direction: 90})");
    app.idle(100);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof FullscreenDialog && dialog.isShowing());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
    app.eval("call('exitFullScreen')");
    app.idle(100);
    assertFalse(dialog.isShowing());
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, app.activity.getRequestedOrientation());
  }

  @Test
  public void autoplayLoopMutedAndRate() throws Exception {
    ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
    ShadowMediaPlayer.setCreateListener((player, shadow) -> created[0] = shadow);
    NativePageRun app = open("src: '" + MOVIE + "', autoplay: true, loop: true, muted: true, playbackRate: 2");
    app.idle(200);
    // from the start: the first report waits for the next frame while the splash fades out
    assertTrue(events(app).toString().matches("loadedmetadata time:\\d\\d? play"));
    assertEquals(2.0, ((Number) app.eval("read('speed')")).doubleValue(), 0);
    assertEquals(0f, created[0].getLeftVolume(), 0f);
    // Past its end it starts again: no ended.
    app.idle(12000);
    assertEquals("time:2000", events(app).toString().replaceAll("time:\\d+ ", ""));
    assertEquals("play", app.eval("read('state')"));
  }

  @Test
  public void bufferingAndErrorsReachThePage() throws Exception {
    ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 100);
    info.scheduleInfoAtOffset(1000, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
    info.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_IO, 0);
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/broken.mp4"), info);
    NativePageRun app = open("src: 'http://127.0.0.1/broken.mp4'");
    app.eval("call('play')");
    app.idle(500);
    // The player reports what it has buffered.
    NativePageRun.find(app.view("v"), VideoPlayerView.class).onBufferingUpdate(null, 40);
    app.idle(2500);
    assertEquals("loadedmetadata play progress waiting error", events(app).toString().replaceAll("time:\\d+ ", ""));
    assertEquals("fail", app.eval("read('state')"));
    // A source the player can't open
    app.eval("avm.E('v', 'update', {src: 'http://127.0.0.1/none.mp4'})");
    app.idle(300);
    assertEquals("error", events(app));
  }
}
