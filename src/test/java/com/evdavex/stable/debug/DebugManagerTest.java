package com.evdavex.stable.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavex.stable.device4.Engine;
import com.evdavex.stable.frame.WebviewManager;
import com.uzmap.pkg.App;
import com.uzmap.pkg.uzkit.request.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.WifiSyncServer;

@RunWith(RobolectricTestRunner.class)
public class DebugManagerTest {
    private WifiSyncServer tool;
    private Activity activity;

    private WifiSyncServer startTool(String command) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebviewManager.initialize(activity.getApplication()).initWithContext(activity.getApplication());
        tool = new WifiSyncServer(0, command);
        tool.start();
        assertTrue(Engine.await(() -> tool.getPort() > 0));
        return tool;
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("compile.loader");
        DebugManager.getInstance(activity).stop();
        tool.stop(1000);
    }

    private boolean answered(String text) throws Exception {
        return Engine.await(() -> tool.answers.toString().contains(text));
    }

    @Test
    public void debugButtonOfALoaderBuildConnectsToTheSyncToolAndAnswersIt() throws Exception {
        LocalServer files = new LocalServer().on("/index.html", (ex, b) ->
                LocalServer.reply(ex, 200, "text/html", "<p>synced</p>".getBytes(StandardCharsets.UTF_8)))
                .on("/.bin/main.js", (ex, b) -> LocalServer.reply(ex, 200, "text/javascript",
                        ("avm.E('main', 'create', {type: 'view', props: {id: 'main'}});"
                                + "avm.E('p', 'create', {type: 'text', props: {id: 'p', text: 'preview'}});"
                                + "avm.E('main', 'update', {parent: 'root'}); avm.E('p', 'update', {parent: 'main'});")
                                .getBytes(StandardCharsets.UTF_8)));
        String port = files.url("").replaceAll(".*:", "");
        startTool("{\"command\":7,\"port\":\"" + port + "\"}");
        System.setProperty("compile.loader", "true");
        App app = App.start();
        activity = app.activity;
        DebugFloatView button = DebugFloatView.getInstance(activity);
        assertTrue(button.isShown());
        App.tap(button);
        WifiSyncDialog dialog = (WifiSyncDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        DebugAddressStore.getInstance(activity).saveTcpAddress("");
        type(dialog, "127.0.0.256", "" + tool.getPort());
        type(dialog, "127.0.0.1", "80a");
        assertEquals("", DebugAddressStore.getInstance(activity).getTcpAddress());

        type(dialog, "127.0.0.1", "" + tool.getPort());
        assertTrue(answered("\"command\":9"));
        assertTrue(answered("\"command\":4"));
        assertTrue(Engine.await(button::isEnabled));
        assertTrue(Engine.await(() -> ("http://127.0.0.1:" + port).equals(DebugAddressStore.getInstance(activity).getHttpAddress())));

        tool.broadcast("{\"command\":1,\"appid\":\"A1\"}");
        assertTrue(answered("\"command\":2,\"appid\":\"A1\""));
        tool.broadcast("{\"command\":3,\"list\":[\"index.html\"],\"timestamp\":99}");
        final File synced = new File(DebugUtils.getFullPath("index.html"));
        assertTrue(Engine.await(() -> synced.isFile() && DebugAddressStore.getInstance(activity).getLastTime("A1") == 99));
        assertEquals("<p>synced</p>", new String(Files.readAllBytes(synced.toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowDialog.getLatestDialog() instanceof StatusDialog);
        // a listed file the tool can't serve: the sync ends and keeps the former sync time
        final StatusDialog status = (StatusDialog) ShadowDialog.getLatestDialog();
        tool.broadcast("{\"command\":3,\"list\":[\"gone.html\"],\"timestamp\":150}");
        assertTrue(Engine.await(() -> texts(status.getWindow().getDecorView()).contains("gone.html (1/1)") && !status.isShowing()));
        assertEquals(99, DebugAddressStore.getInstance(activity).getLastTime("A1"));
        DebugLogger.getInstance().warn("hello from the app");
        assertTrue(answered("\"command\":8"));
        assertTrue(tool.answers.toString().contains("hello from the app"));

        // the tool's preview of a page opens it
        tool.broadcast("{\"command\":6,\"appid\":\"A1\",\"path\":\"pages/main.stml\"}");
        assertTrue(Engine.await(() -> App.text(activity.getWindow().getDecorView(), "preview") != null));
        files.stop();
    }

    /** The user types the address into the dialog and taps connect. */
    private static void type(WifiSyncDialog dialog, String ip, String port) {
        List<EditText> fields = App.all(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(ip);
        fields.get(1).setText(port);
        App.click(App.text(dialog.getWindow().getDecorView(), "连接"));
    }

    @Test
    public void commandsOfOtherAppsAndUnknownCommandsAreIgnored() throws Exception {
        startTool("{\"command\":7,\"port\":\"5\"}");
        final List<String> urls = new CopyOnWriteArrayList<>();
        DebugManager manager = DebugManager.getInstance(activity);
        manager.setListener(new DebugListener() {
            public void onNotify(int status, String host, String port) {
                urls.add("status " + status);
            }

            public void onStatus(String appId, int status) {
            }

            public void onUpdate(String path, int position, int total) {
            }

            public void onFinish(String appId) {
            }

            public void onUrl(String url) {
                urls.add(url);
            }
        });
        manager.setConfig(true, "A1", null);
        DebugAddressStore.getInstance(activity).saveTcpAddress("ws://127.0.0.1:" + tool.getPort());
        manager.connect();
        assertTrue(Engine.await(() -> urls.contains("status 1")));
        assertTrue(Engine.await(() -> "http://127.0.0.1:5".equals(DebugAddressStore.getInstance(activity).getHttpAddress())));

        tool.broadcast("{\"command\":1,\"appid\":\"B2\"}");
        tool.broadcast("{\"command\":12,\"appid\":\"A1\"}");
        tool.broadcast("not json");
        tool.broadcast("{\"command\":6,\"appid\":\"A1\",\"path\":\"/pages/main.stml\"}");
        assertTrue(Engine.await(() -> urls.contains("http://127.0.0.1:5/.bin/main.js")));
        tool.broadcast("{\"command\":1,\"appid\":\"A1\"}");
        assertTrue(answered("\"command\":2"));
        assertFalse(tool.answers.toString().contains("B2"));
        tool.stop(1000);
        assertTrue(Engine.await(() -> urls.contains("status 0")));
        assertFalse(manager.isAvailable());
    }

    @Test
    public void scriptErrorsAreShownInTheErrorDialog() throws Exception {
        startTool(null);
        JsErrorDialog dialog = new JsErrorDialog(activity);
        dialog.showError(activity, "ReferenceError: x is not defined");
        dialog.appendError("at widget://index.html:3");
        dialog.show();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("ReferenceError: x is not defined\nat widget://index.html:3"));
        assertFalse(JsErrorDialog.isSuppressed());
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
