package com.evdavex.stable.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.recording.CameraThreads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static void addCamera(String id, int facing) {
    Application app = RuntimeEnvironment.getApplication();
    CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
    ShadowCameraCharacteristics shadow = shadowOf(characteristics);
    shadow.set(CameraCharacteristics.LENS_FACING, facing);
    shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    ShadowCamcorderProfile.addProfile(Integer.parseInt(id), CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
        0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30,
        1280, 960, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
  }

  private NativePageRun open(String props) throws Exception {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var got = [];\n"
            + "var cam = {};\n"
            + "['initdone', 'error', 'stop'].forEach(function (e) { cam[e] = function () { got.push(e); }; });\n"
            + "avm.E('cam', 'create', {type: 'camera', props: {id: 'cam', style: 'width:300px;height:400px'" + props + "}});\n"
            + "Object.keys(cam).forEach(function (e) { avm.E('cam', 'addEvent', {name: e}); });\n"
            + "avm.E('cam', 'update', {parent: 'root-view'});\n"
            + "function call(method, args, callback) { return avm.E('cam', 'invoke', {method: method, args: args || {}, callback: callback}); }\n");
    NativePageInput.layout(app);
    settle(app);
    return app;
  }

  private static void settle(NativePageRun app) {
    for (int i = 0; i < 5; i++) {
      app.idle(50);
      shadowOf(CameraThreads.getInstance().getHandler().getLooper()).idle();
    }
    app.idle(50);
  }

  private static Object events(NativePageRun app) {
    return app.eval("var e = got.join(' '); got = []; e");
  }

  @Test
  public void thePreviewOpensAndAVideoIsRecordedToAFile() throws Exception {
    addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
    NativePageRun app = open("");
    assertEquals("initdone", events(app));
    // the activity's results reach the camera: code 2 stops the preview, code 1 starts it again
    shadowOf(app.activity).callOnActivityResult(2, Activity.RESULT_OK, null);
    settle(app);
    assertEquals("stop", events(app));
    shadowOf(app.activity).callOnActivityResult(1, Activity.RESULT_OK, null);
    settle(app);
    assertEquals("initdone", events(app));
    assertEquals("[\"4:3\"]", app.eval("JSON.stringify(call('getSupportAspectRatio'))"));
    app.eval("call('startRecord')");
    settle(app);
    app.eval("var video = []; call('stopRecord', {}, function (r) { video.push(r.tempVideoPath); })");
    settle(app);
    assertTrue(app.eval("video.join(' ')").toString().matches("file://.*/DCIM/Camera/VID_\\d{8}_\\d{6}\\.mp4"));
  }

  @Test
  public void noCameraAndALostCameraAreErrors() throws Exception {
    NativePageRun app = open("");
    assertEquals("error", events(app));
    addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
    app = open(", 'device-position': 'front'");
    assertEquals("initdone", events(app));
    shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).triggerDisconnect();
    settle(app);
    assertEquals("error", events(app));
  }

  @Test
  public void aCameraWithNoRecordingProfileRecordsNothing() throws Exception {
    addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
    ShadowCamcorderProfile.reset();
    NativePageRun app = open("");
    app.eval("call('startRecord')");
    settle(app);
    app.eval("var video = []; call('stopRecord', {}, function (r) { video.push(r.tempVideoPath); })");
    settle(app);
    assertEquals("", app.eval("video.join(' ')"));
    assertEquals("initdone", events(app));
  }
}
