/*
 * Background thread that saves one media item for a module call and reports the outcome as JSON
 * with "status" and "msg". run picks the route by URL: anything starting with "http" is
 * downloaded, and anything else is read as a local source. Both routes build a target with
 * buildSavePath and end in finish, which runs the media scanner after a success when scoped
 * storage is off, then answers the module context. Under scoped storage, files are inserted into
 * the system gallery through MediaSaver.
 */
package com.evdavex.stable.cache;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evdavex.stable.device.MediaSaver;
import com.evdavex.stable.device.StoragePaths;
import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.util.IoUtils;
import com.evdavex.stable.util.JsonWrapper;
import com.evdavex.stable.util.MimeUtil;
import com.evdavex.stable.util.StringUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MediaFetcher extends Thread {
    private final UZModuleContext context;
    private final String saveDir;
    private final String url;

    public MediaFetcher(String target, String path, UZModuleContext uzModuleContext) {
        super("Evdavex-FetchMedia-" + CacheKeys.nextId());
        this.saveDir = path;
        this.url = target;
        this.context = uzModuleContext;
    }

    private void downloadRemote(String target, String path, UZModuleContext moduleContext) {
        HttpDownload httpDownload = new HttpDownload(target);
        httpDownload.setAllowResume(true);
        // The tag is a hex hash of the URL, so repeated downloads of the same URL share a tag;
        // resume is enabled so partial files can continue.
        httpDownload.setTag(CacheKeys.hexHashOf(target));
        String savePath = buildSavePath(target, path, moduleContext.getContext());
        httpDownload.setSavePath(savePath);
        httpDownload.setDefaultSavePath(new File(savePath).getParent());
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                boolean retB = result.success();
                String des = result.getDes();
                File savedFile = null;
                if (retB) {
                    try {
                        // A path ending in "bin" with a known Content-Type is renamed to a
                        // matching extension. For example, ".../a.bin" with an "image/png" reply
                        // becomes ".../a.png" when MimeUtil maps that type to "png". If no
                        // extension is found, savedFile stays null.
                        if (!savePath.endsWith("bin") || result.contentType == null) {
                            savedFile = new File(savePath);
                        } else {
                            String ext = MimeUtil.extensionForMimeType(result.contentType);
                            if (ext != null) {
                                String newPath = savePath.replace("bin", ext);
                                savedFile = new File(newPath);
                                new File(savePath).renameTo(savedFile);
                            }
                        }
                        // Under scoped storage the download sits in the app cache dir, so success
                        // also requires the gallery insert; a failed insert reports failure with
                        // its own message.
                        if (StoragePaths.isScopedStorageActive()) {
                            retB = MediaSaver.saveToGallery(moduleContext.getContext(), savedFile.getAbsolutePath(), result.contentType);
                            if (!retB) {
                                des = "push to system album abort.";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        retB = false;
                        des = e.getMessage();
                    }
                }
                MediaFetcher.this.finish(retB, des, savedFile, moduleContext);
            }
        };
        httpDownload.addCallback(callback);
        APICloudHttpClient.instance().download(httpDownload);
    }

    @Override
    public void run() {
        // startsWith("http") also matches "https" URLs.
        if (this.url.startsWith("http")) {
            downloadRemote(this.url, this.saveDir, this.context);
        } else {
            saveLocal(this.url, this.saveDir, this.context);
        }
    }

    private void saveLocal(String target, String path, UZModuleContext moduleContext) {
        // Under scoped storage the source file itself is inserted into the gallery, no copy is
        // made, and the save folder plays no part.
        if (StoragePaths.isScopedStorageActive()) {
            File saveFile = new File(target);
            String mime = MimeUtil.mimeTypeForPath(target);
            boolean success = MediaSaver.saveToGallery(moduleContext.getContext(), target, mime);
            finish(success, success ? "success" : "push to system album abort.", saveFile, moduleContext);
            return;
        }
        String savePath = buildSavePath(target, path, moduleContext.getContext());
        InputStream input = null;
        // A source that cannot be opened, whether by an exception or a null stream, is reported as
        // "file not found".
        try {
            input = IoUtils.openStream(target);
        } catch (Exception e) {
        }
        File outFile = null;
        boolean copied = false;
        String result = "success";
        if (input == null) {
            result = "file not found";
        } else {
            try {
                outFile = new File(savePath);
                outFile.exists();
                FileOutputStream output = new FileOutputStream(outFile);
                IoUtils.copy(input, output);
                IoUtils.closeQuietly((Closeable) input);
                IoUtils.closeQuietly((Closeable) output);
                copied = true;
            } catch (Exception e2) {
                e2.printStackTrace();
                result = e2.getMessage();
            }
        }
        // copied stays false on any failure, and result carries either the reason or "success".
        finish(copied, result, outFile, moduleContext);
    }

    private void finish(boolean result, String des, File file, UZModuleContext moduleContext) {
        try {
            // Scanning follows only a successful non-scoped save, since scoped saves already went
            // through the gallery; scan errors are ignored so that the reply is still sent.
            if (result && !StoragePaths.isScopedStorageActive()) {
                scanMedia(moduleContext.getContext(), Uri.fromFile(file));
            }
        } catch (Exception e) {
        }
        JsonWrapper jo = new JsonWrapper();
        jo.putBoolean("status", result);
        jo.put("msg", des);
        moduleContext.success(jo.getJson(), true);
    }

    public static void scanMedia(Context context, Uri uri) {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
        context.sendBroadcast(mediaScanIntent);
    }

    private String buildSavePath(String target, String path, Context context) {
        // Scoped storage writes to the app cache dir first; otherwise the file goes into the
        // camera folder derived from path. The name comes from the source via MimeUtil, or is a
        // generated media name when that is empty.
        String root = StoragePaths.isScopedStorageActive() ? StoragePaths.getCacheDirPath(context) : StoragePaths.getCameraPath(path);
        String ext = MimeUtil.generateFilename(target, "", "");
        StringBuilder sb = new StringBuilder();
        sb.append(root);
        sb.append(StringUtils.isEmpty(ext) ? StoragePaths.createMediaFileName((String) null) : ext);
        return sb.toString();
    }
}
