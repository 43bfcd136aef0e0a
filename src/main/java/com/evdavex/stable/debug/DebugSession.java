package com.evdavex.stable.debug;

import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpDownload;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.util.List;

/**
 * One file sync of the debugger (command 3): downloads each listed file from the debugger's HTTP
 * address into the app loader folder, one after the other, and then keeps the sync time unless a
 * download failed.
 */
class DebugSession {

    interface DebugSessionListener {
        void onStatus(int status);

        void onUpdate(String path, int position, int totalCount);

        void onFinish();
    }

    private final DebugManager manager;
    private String address;
    private List<String> list;
    private long timestamp;
    private DebugSessionListener listener;
    private int position;

    DebugSession(DebugManager manager) {
        this.manager = manager;
    }

    void setAddress(String address) {
        this.address = address;
    }

    void setList(List<String> list) {
        this.list = list;
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    void setListener(DebugSessionListener listener) {
        this.listener = listener;
    }

    void start() {
        manager.post(new Runnable() {
            @Override
            public void run() {
                listener.onStatus(0);
            }
        }, 0);
        position = 0;
        next();
    }

    private void next() {
        if (list == null || position >= list.size()) {
            manager.keepAlive(timestamp);
            manager.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            }, 0);
            return;
        }
        final String path = list.get(position);
        String name = path.startsWith("/") ? path.substring(1) : path;
        HttpDownload download = new HttpDownload(address + (address.endsWith("/") ? "" : "/") + name);
        download.setSavePath(DebugUtils.getFullPath(name));
        download.addCallback(new RequestCallback() {
            @Override
            public void onFinish(HttpResult result) {
                if (!result.success()) {
                    // the sync time is not kept, so the next sync asks for this file again
                    timestamp = 0;
                }
                final int done = ++position;
                manager.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdate(path, done, list.size());
                    }
                }, 0);
                next();
            }
        });
        APICloudHttpClient.instance().download(download);
    }
}
