package com.evdavex.stable.module2;

import static com.uzmap.pkg.uzkit.request.LocalServer.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.uzkit.request.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NetworkModuleTest {
    private LocalServer server;
    private EnginePage engine;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        engine = EnginePage.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The last answer of the call (downloads and uploads answer with their progress first). */
    private JSONArray call(String api, JSONObject args) throws Exception {
        engine.call(api, args.toString());
        JSONArray answer;
        do {
            answer = engine.answer(20000);
        } while (!answer.getBoolean(3));
        return answer;
    }

    @Test
    public void pagesRequestDownloadAndUpload() throws Exception {
        server.on("/user", (ex, body) -> reply(ex, 200, "application/json", "{\"name\":\"ann\"}".getBytes("UTF-8")));
        server.on("/file.txt", (ex, body) -> reply(ex, 200, "text/plain", "file body".getBytes("UTF-8")));
        final byte[] big = new byte[300000];
        server.on("/big.bin", (ex, body) -> reply(ex, 200, "application/octet-stream", big));
        server.on("/up", (ex, body) -> reply(ex, 200, "text/plain", new String(body, "UTF-8").getBytes("UTF-8")));

        // a JSON body reaches the callback as an object, a text body as a string
        assertEquals("ann", call("request", new JSONObject().put("url", server.url("/user"))).getJSONObject(1).getString("name"));
        assertEquals("file body", call("request", new JSONObject().put("url", server.url("/file.txt"))
                .put("dataType", "text")).getString(1));

        JSONObject saved = call("downloadFile", new JSONObject().put("url", server.url("/big.bin"))).getJSONObject(1);
        assertEquals(1, saved.getInt("state"));
        assertEquals(big.length, new File(saved.getString("savePath")).length());

        File photo = new File(engine.activity.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "JPEG-BYTES".getBytes("UTF-8"));
        String sent = call("uploadFile", new JSONObject().put("url", server.url("/up")).put("dataType", "text")
                .put("data", new JSONObject().put("files", new JSONObject().put("file", photo.getPath())))).getString(1);
        assertTrue(sent, sent.contains("filename=\"photo.jpg\"") && sent.contains("JPEG-BYTES"));
    }

    @Test
    public void aBodyThatIsNotJsonIsErrorThree() throws Exception {
        server.on("/bad", (ex, body) -> reply(ex, 200, "application/json", "not json".getBytes("UTF-8")));
        JSONObject err = call("request", new JSONObject().put("url", server.url("/bad"))).getJSONObject(2);
        assertEquals(3, err.getInt("code"));
        assertEquals("not json", err.getString("body"));
    }
}
