package com.evdavex.stable.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.canvas2.CanvasOperations;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A 100x100 canvas "cv" with its 2D context "ctx", and the page's recorder of context calls:
   * c(name, values...) appends a call, flush() sends the batch (codes and values by type, as the
   * context's flush takes them) and gives the answers.
   */
  private NativePageRun open(String script) throws Exception {
    StringBuilder names = new StringBuilder();
    for (String name : CanvasOperations.canvasMethodNames) {
      names.append(names.length() > 0 ? ", '" : "'").append(name).append("'");
    }
    NativePageRun app = NativePageRun.open(folder.getRoot(),
        "var NAMES = [" + names + "];\n"
            + "var codes = [], D = [], B = [], S = [];\n"
            + "function c(name) {\n"
            + "  codes.push(NAMES.indexOf(name));\n"
            + "  for (var i = 1; i < arguments.length; i++) {\n"
            + "    var v = arguments[i];\n"
            + "    (typeof v == 'string' ? S : typeof v == 'boolean' ? B : D).push(v);\n"
            + "  }\n"
            + "}\n"
            + "function flush() {\n"
            + "  var answers = avm.E('ctx', 'invoke', {method: 'flush', args: {actionlist: [codes, D, B, S, [], codes.length]}});\n"
            + "  codes = []; D = []; B = []; S = [];\n"
            + "  return answers;\n"
            + "}\n"
            + "avm.E('cv', 'create', {type: 'canvas', props: {id: 'cv', style: 'width:100px;height:100px'}});\n"
            + "avm.E('cv', 'update', {parent: 'root-view'});\n"
            + "avm.E('ctx', 'create', {type: '$graphics', props: {parent: 'cv'}});\n"
            + "avm.E('ctx', 'invoke', {method: 'init', args: {width: 100, height: 100}});\n"
            + script);
    NativePageInput.layout(app);
    return app;
  }

  private static Bitmap bitmap(NativePageRun app) {
    return ((CanvasView) app.view("cv")).getBitmap();
  }

  private static String pixels(Bitmap bitmap, int... xy) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < xy.length; i += 2) {
      s.append(Integer.toHexString(bitmap.getPixel(xy[i], xy[i + 1]))).append(' ');
    }
    return s.toString();
  }

  @Test
  public void aContextDrawsShapesTextAndAnswersQueries() throws Exception {
    NativePageRun app = open(
        "c('fillStyle', '#ff0000'); c('fillRect', 0, 0, 50, 50);\n"
            + "c('strokeStyle', '#0000ff'); c('lineWidth', 4); c('strokeRect', 60, 10, 30, 30);\n"
            + "c('beginPath'); c('moveTo', 10, 60); c('lineTo', 40, 60); c('lineTo', 10, 90); c('closePath');\n"
            + "c('fillStyle', '#00ff00'); c('fill', 'nonzero');\n"
            + "c('beginPath'); c('arc', 75, 75, 15, 0, Math.PI * 2, false); c('fillStyle', '#000000'); c('fill', 'nonzero');\n"
            + "c('isPointInPath', 75, 75, 'nonzero'); c('isPointInPath', 20, 20, 'nonzero');\n"
            + "c('font', '10px sans-serif'); c('measureText', 'hello');\n"
            + "var answers = flush();\n");
    // isPointInPath inside and outside the circle, the text's width
    assertEquals("[true,false,21]", app.eval("JSON.stringify(answers)"));
    // rectangle, stroke (edge, inside), triangle (inside, outside), circle, corner
    assertEquals("ffff0000 ff0000ff 0 ff00ff00 0 ff000000 0 ",
        pixels(bitmap(app), 25, 25, 75, 10, 75, 25, 15, 65, 35, 85, 75, 75, 95, 95));
  }

  @Test
  public void gradientsPatternsAndShadows() throws Exception {
    NativePageRun app = open(
        "avm.E('src', 'create', {type: 'canvas', props: {id: 'src', style: 'width:4px;height:4px'}});\n"
            + "avm.E('src', 'update', {parent: 'root-view'});\n"
            + "avm.E('sctx', 'create', {type: '$graphics', props: {parent: 'src'}});\n"
            + "avm.E('sctx', 'invoke', {method: 'init', args: {width: 4, height: 4}});\n"
            + "c('fillStyle', '#00ff00'); c('fillRect', 0, 0, 2, 2);\n"
            + "avm.E('sctx', 'invoke', {method: 'flush', args: {actionlist: [codes, D, B, S, [], codes.length]}});\n"
            + "codes = []; D = []; B = []; S = [];\n"
            + "c('createLinearGradient', 'obj-1', 0, 0, 100, 0); c('addColorStop', 'obj-1', 0, '#ff0000'); c('addColorStop', 'obj-1', 1, '#0000ff');\n"
            + "c('fillStyle', 'obj-1'); c('fillRect', 0, 0, 100, 20);\n"
            + "c('createPattern', 'obj-2', 'src', 'repeat'); c('fillStyle', 'obj-2'); c('fillRect', 0, 30, 100, 20);\n"
            + "c('shadowColor', '#000000'); c('shadowBlur', 2); c('shadowOffsetX', 10); c('shadowOffsetY', 10); c('fillStyle', '#ffffff'); c('fillRect', 0, 60, 20, 20);\n"
            + "flush();\n");
    Bitmap b = bitmap(app);
    // red to blue along the gradient
    assertEquals("fffb0004 ff7e0081 ff0400fb ", pixels(b, 1, 10, 50, 10, 98, 10));
    // the 4x4 pattern (green 2x2 corner) repeated from the canvas origin
    assertEquals("0 0 ff00ff00 ", pixels(b, 0, 30, 4, 30, 0, 32));
    // a white square, its shadow 10 px down and right
    assertEquals("ffffffff ff000000 ff000000 0 ", pixels(b, 10, 65, 15, 85, 25, 75, 35, 75));
  }

  @Test
  public void shadowsFollowSaveAndRestore() throws Exception {
    NativePageRun app = open(
        "c('shadowColor', '#000000'); c('shadowBlur', 2); c('shadowOffsetX', 10); c('shadowOffsetY', 10); c('fillStyle', '#ffffff');\n"
            + "c('save'); c('shadowOffsetX', 30); c('fillRect', 0, 0, 20, 20); c('restore');\n"
            + "c('save'); c('restore'); c('shadowColor', '#ff0000'); c('fillRect', 0, 60, 20, 20);\n"
            + "flush();\n");
    Bitmap b = bitmap(app);
    // the shadow moved 30 px right inside save, the one after restore turned red at 10 px
    assertEquals("ff000000 0 ffff0000 ", pixels(b, 40, 20, 25, 25, 25, 75));
  }

  @Test
  public void transformsSaveRestoreClipAndLineStyles() throws Exception {
    NativePageRun app = open(
        "c('save'); c('translate', 50, 50); c('scale', 2, 2); c('fillStyle', '#ff0000'); c('fillRect', 0, 0, 10, 10); c('restore');\n"
            + "c('fillRect', 0, 0, 10, 10);\n"
            + "c('save'); c('beginPath'); c('rect', 0, 20, 10, 10); c('clip', 'nonzero'); c('fillStyle', '#0000ff'); c('fillRect', 0, 0, 40, 40); c('restore');\n"
            + "c('strokeStyle', '#00ff00'); c('lineWidth', 2); c('setLineDash', '4,4'); c('beginPath'); c('moveTo', 0, 45); c('lineTo', 40, 45); c('stroke');\n"
            + "flush();\n");
    Bitmap b = bitmap(app);
    // translated and scaled; restore brings back the origin, the scale and the default black
    assertEquals("ffff0000 ffff0000 0 ff000000 ", pixels(b, 55, 55, 69, 69, 71, 71, 5, 5));
    // filled only inside the clip
    assertEquals("ff0000ff 0 0 ", pixels(b, 5, 25, 5, 35, 15, 25));
    // a dash, then a gap
    assertEquals("ff00ff00 0 ", pixels(b, 1, 45, 5, 45));
  }

  @Test
  public void exportsAndImageBitmapsRoundTrip() throws Exception {
    NativePageRun app = open(
        "c('fillStyle', '#ff0000'); c('fillRect', 0, 0, 50, 100); flush();\n"
            + "var blob = [];\n"
            + "avm.E('cv', 'invoke', {method: 'toBlob', args: {mimeType: 'image/png', onSuccess: function (data, type) { blob.push(data.byteLength, type); }}});\n"
            + "avm.E('bm', 'create', {type: '$imagebitmap', props: {}});\n"
            + "var loaded = [];\n"
            + "avm.E('bm', 'invoke', {method: 'loadCanvas', args: {image: 'cv', onSuccess: function () { loaded.push('ok'); }, onError: function (e) { loaded.push(e); }}});\n");
    app.idle(100);
    assertTrue(app.eval("blob.join(' ') + ' ' + loaded.join(' ')").toString().matches("\\d+ image/png ok"));
    String url = app.eval("avm.E('cv', 'invoke', {method: 'toDataURL', args: {mimeType: 'image/png'}})").toString();
    byte[] png = Base64.decode(url.substring(url.indexOf(',') + 1), 0);
    Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
    assertEquals("ffff0000 0 ", pixels(decoded, 10, 10, 90, 10));
    // The whole bitmap (its left half red) drawn into 50x50 at the top right.
    app.eval("c('clearRect', 0, 0, 100, 100); c('drawImage', 'bm', 0, 0, -1, 0, 50, 0, 50, 50); flush()");
    assertEquals("0 ffff0000 ffff0000 0 0 ", pixels(bitmap(app), 10, 10, 55, 10, 70, 45, 80, 10, 60, 55));
  }

  @Test
  public void anUnknownOperationIsReportedAndTheRestOfTheBatchRuns() throws Exception {
    NativePageRun app = open("codes.push(999); c('fillStyle', '#ff0000'); c('fillRect', 0, 0, 10, 10); flush();\n");
    assertEquals("ffff0000 ", pixels(bitmap(app), 5, 5));
    boolean reported = false;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("jsErr")) {
      reported |= item.msg.startsWith("Unsupported operation code: 999");
    }
    assertTrue(reported);
  }
}
