package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.request.HttpResponse;
import com.evdavex.stable.util.MimeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Download of a URL into a file: the save path given, else a file named after the response in the
 * default save directory. With resume allowed, a partial file is continued from its end.
 */
public class HttpDownload extends Request {
    private boolean allowResume;
    private String savePath;
    private String defaultSavePath;
    boolean reuseFile;

    public HttpDownload(String url) {
        super(Method.GET, url);
        setNeedReport(true);
    }

    public void setAllowResume(boolean allowResume) {
        this.allowResume = allowResume;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setDefaultSavePath(String dir) {
        this.defaultSavePath = dir;
    }

    /**
     * The file the download is (or will be) saved to.
     */
    public String getSavePath() {
        return savePath;
    }

    /**
     * Asks the server for the rest of a partial file; called before the request is queued.
     */
    void prepare() {
        if (allowResume && savePath != null) {
            File file = new File(savePath);
            if (file.length() > 0) {
                addHeader("Range", "bytes=" + file.length() + "-");
            }
        }
    }

    @Override
    public byte[] readBody(HttpResponse response) throws IOException {
        if (savePath == null) {
            String dir = defaultSavePath == null ? "" : defaultSavePath;
            if (dir.length() > 0 && !dir.endsWith("/")) {
                dir += "/";
            }
            String name = MimeUtil.generateFilename(getUrl(), response.getContentDisposition(), response.getContentType());
            savePath = dir + name;
        }
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        boolean append = response.getStatusCode() == 206 && allowResume;
        long offset = append ? file.length() : 0;
        FileOutputStream out = new FileOutputStream(file, append);
        try {
            copyBody(response, out, offset);
        } finally {
            out.close();
        }
        return savePath.getBytes("UTF-8");
    }
}
