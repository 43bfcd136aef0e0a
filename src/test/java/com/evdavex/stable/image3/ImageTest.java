package com.evdavex.stable.image3;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.evdavex.stable.NativePageInput;
import com.evdavex.stable.NativePageRun;
import com.evdavex.stable.images.CookieBridge;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/net.png", exchange -> {
      byte[] body = png(40, 20, Color.BLUE);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private static byte[] png(int width, int height, int color) {
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  /** Images named by the ids given (src each) in a page, their load and error events bound. */
  private NativePageRun open(String... images) throws Exception {
    try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "pic.png"))) {
      out.write(png(30, 60, Color.RED));
    }
    StringBuilder script = new StringBuilder("var got = [];\n");
    for (int i = 0; i < images.length; i += 2) {
      String id = images[i];
      script.append("var " + id + " = {load: function (e) { got.push('" + id + ":load:' + e.detail.width + 'x' + e.detail.height); },\n"
          + "  error: function (e) { got.push('" + id + ":error'); }};\n"
          + "avm.E('" + id + "', 'create', {type: 'image', props: {id: '" + id + "', " + images[i + 1] + "}});\n"
          + "avm.E('" + id + "', 'addEvent', {name: 'load'});\n"
          + "avm.E('" + id + "', 'addEvent', {name: 'error'});\n"
          + "avm.E('" + id + "', 'update', {parent: 'root-view'});\n");
    }
    NativePageRun app = NativePageRun.open(folder.getRoot(), script.toString());
    NativePageInput.layout(app);
    return app;
  }

  private static Object events(NativePageRun app) {
    return app.eval("var e = got.sort().join(' '); got = []; e");
  }

  private String url() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/net.png";
  }

  private static void waitFor(NativePageRun app, ImageView view) throws InterruptedException {
    for (int i = 0; i < 100 && ((NetworkImageView) view).getLoadState() == NetworkImageView.LOAD_STATE_PENDING; i++) {
      Thread.sleep(20);
      app.idle(20);
    }
    app.idle(20);
  }

  @Test
  public void imagesComeFromTheWidgetAFileAndTheNetwork() throws Exception {
    NativePageRun app = open(
        "local", "src: 'pic.png', style: 'width:60px;height:60px', mode: 'aspectFit'",
        "file", "src: 'file://" + folder.getRoot() + "/pic.png', style: 'width:60px;height:60px'",
        "net", "src: '" + url() + "', style: 'width:80px;height:40px'",
        "gone", "src: 'missing.png', style: 'width:20px;height:20px'");
    NetworkImageView net = app.view("net");
    waitFor(app, net);
    assertEquals("file:load:30x60 gone:error local:load:30x60 net:load:40x20", events(app));
    assertEquals(Color.RED, ((NetworkImageView) app.view("file")).getBitmap().getPixel(5, 5));
    assertEquals(Color.BLUE, net.getBitmap().getPixel(5, 5));
    assertEquals(ImageView.ScaleType.FIT_CENTER, ((ImageView) app.view("local")).getScaleType());
    // A source that can't be read shows the error image.
    assertEquals(0xFFBDBDBD, ((GradientDrawable) ((ImageView) app.view("gone")).getDrawable()).getColor().getDefaultColor());
  }

  /** The platform's cookie store, slow to come the first time, as at a device's start. */
  @Implements(CookieManager.class)
  public static class SlowCookieManager extends ShadowCookieManager {
    @Implementation
    protected static CookieManager getInstance() {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
      return ShadowCookieManager.getInstance();
    }
  }

  @Test
  @Config(shadows = SlowCookieManager.class)
  public void networkImagesOfAStartPageLoadTogether() throws Exception {
    // a new process: the request workers read the cookies for the first time, all at once
    java.lang.reflect.Field bridge = CookieBridge.class.getDeclaredField("instance");
    bridge.setAccessible(true);
    bridge.set(null, null);
    NativePageRun app = open("a", "src: '" + url() + "?a'", "b", "src: '" + url() + "?b'", "c", "src: '" + url() + "?c'");
    for (String id : new String[] {"a", "b", "c"}) {
      waitFor(app, app.view(id));
    }
    assertEquals("a:load:40x20 b:load:40x20 c:load:40x20", events(app));
  }

  @Test
  public void widthFixAndHeightFixKeepTheImagesAspect() throws Exception {
    NativePageRun app = open(
        "wide", "src: 'pic.png', style: 'width:60px', mode: 'widthFix'",
        "tall", "src: 'pic.png', style: 'height:30px', mode: 'heightFix'");
    NativePageInput.layout(app);
    assertEquals(120, ((ImageView) app.view("wide")).getHeight());
    assertEquals(15, ((ImageView) app.view("tall")).getWidth());
  }

  @Test
  public void anEdgeModePlacesTheImageAtItsOwnSize() throws Exception {
    NativePageRun app = open("edge", "src: 'pic.png', style: 'width:80px;height:80px', mode: 'bottom right'");
    ImageView view = app.view("edge");
    Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new android.graphics.Canvas(shown));
    // The 30x60 picture sits in the bottom right corner, its corners square.
    assertEquals(0, shown.getPixel(5, 5));
    assertEquals(0, shown.getPixel(45, 75));
    assertEquals(Color.RED, shown.getPixel(50, 20));
    assertEquals(Color.RED, shown.getPixel(79, 79));
  }

  @Test
  public void thePlaceholderShowsUntilTheImageArrives() throws Exception {
    java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
    server.createContext("/slow.png", exchange -> {
      try {
        release.await();
      } catch (InterruptedException e) {
        throw new java.io.IOException(e);
      }
      byte[] body = png(40, 20, Color.BLUE);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    NativePageRun app = open("net", "src: '" + url().replace("net", "slow") + "', placeholder: 'pic.png', style: 'width:80px;height:40px'");
    NetworkImageView net = app.view("net");
    app.idle(100);
    assertEquals(Color.RED, net.getBitmap().getPixel(5, 5));
    assertEquals("", events(app));
    release.countDown();
    waitFor(app, net);
    assertEquals(Color.BLUE, net.getBitmap().getPixel(5, 5));
    assertEquals("net:load:40x20", events(app));
  }
}
