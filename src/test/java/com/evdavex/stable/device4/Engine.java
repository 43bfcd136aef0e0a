package com.evdavex.stable.device4;

import android.app.Application;
import android.content.Context;

import com.evdavex.stable.context.AppContext;
import com.evdavex.stable.frame.AppEnv;
import com.evdavex.stable.frame.WebviewManager;
import com.evdavex.stable.prefs.AppPrefs;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.ReportServer;

/**
 * For the tests of the report and update services: starts the engine the way the launcher does,
 * with the report hosts (compile.Properties) pointed at a server of the test on this machine.
 */
public final class Engine {

    private Engine() {
    }

    /**
     * The context the engine keeps (its singletons hold the first one they are given), made the
     * app context again: a test's own application is gone once the test ends.
     */
    public static Context context() {
        Context context = WebviewManager.initialize(RuntimeEnvironment.getApplication()).getAppContext();
        AppContext.getInstance(context).attachContext(context);
        return context;
    }

    /**
     * The engine whose user agreed to the privacy terms, its report services made.
     */
    public static WebviewManager start(String host) {
        System.setProperty("compile.mamHost", host);
        System.setProperty("compile.analysisHost", host);
        Application app = RuntimeEnvironment.getApplication();
        WebviewManager manager = WebviewManager.initialize(app);
        manager.initWithContext(app);
        manager.onResume();
        AppPrefs.getInstance().putString("launcher", null);
        AppPrefs.getInstance().setPrivacyAgreed(true);
        return manager;
    }

    /**
     * Puts back what start and the tests changed: a release build, no agreement, no launch image.
     */
    public static void stop() {
        AppEnv.debuggable = false;
        AppPrefs.getInstance().setPrivacyAgreed(false);
        AppPrefs.getInstance().setPrivacyVersion("");
        AppPrefs.getInstance().putString("launcher", null);
    }

    /**
     * Runs the main looper until the condition holds (20 s at most).
     */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /**
     * A zip of the given entries: name, text, name, text...
     */
    public static File zip(File file, String... entries) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        return file;
    }

    /**
     * The values of the first report the server took at the endpoint that holds the text, or null.
     */
    public static JSONObject report(ReportServer server, String endpoint, String text) throws Exception {
        for (String report : server.reports) {
            JSONObject values = ReportServer.values(report.substring(report.indexOf(' ') + 1));
            if (report.contains("/AM_Service_API/" + endpoint) && values.toString().contains(text)) {
                return values;
            }
        }
        return null;
    }
}
