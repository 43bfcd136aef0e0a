/*
 * Stand-in for the report and update service that the engine's report code talks to (the
 * AM_Service_API endpoints under device4.AppConfig's hosts, which compile.Properties points at this
 * machine). Not the real service: it keeps no accounts and checks no keys; it answers update checks
 * from what a folder holds, serves the folder's files under /files/ and records every report.
 *
 * The folder:  inc/<version>.zip      an incremental patch, listed to a device whose incNo is lower
 *              inc/<version>.silent   marks that patch silent
 *              app.apk                a new app package, offered for download (with a file "force"
 *                                     beside it the offer is forced)
 *              launcher.png           the launch image (the launch-ad config is then enabled)
 *              privacy/<version>.zip  the privacy pages of that version
 * Run: the README's command, standin.ReportServer <folder> [port, 8086]; reports go to <folder>/reports.log.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportServer {
    private final HttpServer server;
    private final File folder;
    /** Each request taken: "<path> <body>". */
    public final List<String> reports = new CopyOnWriteArrayList<>();

    public ReportServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(read(ex.getRequestBody()), "UTF-8");
        reports.add(path + " " + body);
        try (FileWriter log = new FileWriter(new File(folder, "reports.log"), true)) {
            log.write(path + " " + body + "\n");
        }
        if (path.startsWith("/files/")) {
            File file = new File(folder, path.substring(7));
            if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                answer(ex, 404, "not found".getBytes("UTF-8"));
            } else {
                answer(ex, 200, Files.readAllBytes(file.toPath()));
            }
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1).replace("_s", "");
        JSONObject result = new JSONObject();
        try {
            JSONObject in = values(body);
            if (name.equals("StartupReport") || name.equals("CheckUpdate")) {
                result = updateInfo(in.optInt("incNo", -1));
            } else if (name.equals("CheckSmartUpdate")) {
                result.put("incPackages", patches(in.optInt("incNo", -1)));
            } else if (name.equals("GetCustomLaunchInfo")) {
                result = launcher();
            } else if (name.equals("CheckPrivacyUpdate")) {
                String latest = latest("privacy");
                result.put("update", latest != null && !latest.equals(in.optString("privacyPromptVersion")));
                result.put("version", latest);
                result.put("url", url() + "/files/privacy/" + latest + ".zip");
            }
            answer(ex, 200, new JSONObject().put("status", 1).put("result", result).toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            answer(ex, 500, e.toString().getBytes("UTF-8"));
        }
    }

    private JSONObject updateInfo(int incNo) throws JSONException {
        boolean apk = new File(folder, "app.apk").isFile(), force = new File(folder, "force").isFile();
        JSONObject r = new JSONObject().put("updateMode", 1).put("stage", 1).put("incReport", true)
                .put("hasIncrement", apk).put("hasFullPackage", apk && force).put("forceUpdate", apk && force)
                .put("incPackages", patches(incNo));
        if (apk) {
            r.put("patchUrl", url() + "/files/app.apk");
        }
        return r.put("launcher", launcher());
    }

    private JSONArray patches(int incNo) throws JSONException {
        JSONArray list = new JSONArray();
        File[] files = new File(folder, "inc").listFiles();
        if (files == null) {
            return list;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            String n = f.getName();
            if (n.endsWith(".zip") && Integer.parseInt(n.substring(0, n.length() - 4)) > incNo) {
                String v = n.substring(0, n.length() - 4);
                list.put(new JSONObject().put("version", Integer.parseInt(v)).put("url", url() + "/files/inc/" + n)
                        .put("silent", new File(f.getParentFile(), v + ".silent").exists()));
            }
        }
        return list;
    }

    private JSONObject launcher() throws JSONException {
        boolean img = new File(folder, "launcher.png").isFile();
        return new JSONObject().put("enabled", img).put("interval", 0).put("img", img ? "/files/launcher.png" : "");
    }

    private String latest(String dir) {
        String[] names = new File(folder, dir).list();
        String best = null;
        for (int i = 0; names != null && i < names.length; i++) {
            String v = names[i].replace(".zip", "");
            if (best == null || v.compareTo(best) > 0) {
                best = v;
            }
        }
        return best;
    }

    /** The values of a report: a JSON body, or a form. */
    public static JSONObject values(String body) throws JSONException {
        if (body.startsWith("{")) {
            return new JSONObject(body);
        }
        JSONObject values = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return values;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        ReportServer server = new ReportServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8086);
        System.out.println("report server on " + server.url() + ", folder " + args[0]);
    }
}
