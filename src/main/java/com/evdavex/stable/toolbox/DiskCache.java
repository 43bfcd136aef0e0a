package com.evdavex.stable.toolbox;

import com.evdavex.stable.network.CacheEntryHolder;
import com.evdavex.stable.network.Logger;
import com.evdavex.stable.util.CacheKeys;
import com.evdavex.stable.util.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of responses, one file per key in a directory: the entry's dates, ETag, headers and body.
 */
class DiskCache implements CacheEntryHolder {
    private final File root;

    DiskCache(File root) {
        this.root = root;
    }

    private File fileFor(String key) {
        return new File(root, CacheKeys.combinedHash(key));
    }

    @Override
    public synchronized CacheEntry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            if (!key.equals(in.readUTF())) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            String etag = in.readUTF();
            entry.etag = etag.length() == 0 ? null : etag;
            entry.serverDate = in.readLong();
            entry.lastModified = in.readLong();
            entry.ttl = in.readLong();
            entry.softTtl = in.readLong();
            int count = in.readInt();
            Map<String, String> headers = new HashMap<>();
            for (int i = 0; i < count; i++) {
                headers.put(in.readUTF(), in.readUTF());
            }
            entry.responseHeaders = headers;
            entry.data = new byte[in.readInt()];
            in.readFully(entry.data);
            return entry;
        } catch (IOException e) {
            Logger.debug("cache read " + file, e);
            file.delete();
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    public synchronized void put(String key, CacheEntry entry) {
        root.mkdirs();
        File file = fileFor(key);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeUTF(key);
            out.writeUTF(entry.etag == null ? "" : entry.etag);
            out.writeLong(entry.serverDate);
            out.writeLong(entry.lastModified);
            out.writeLong(entry.ttl);
            out.writeLong(entry.softTtl);
            out.writeInt(entry.responseHeaders.size());
            for (Map.Entry<String, String> header : entry.responseHeaders.entrySet()) {
                out.writeUTF(header.getKey());
                out.writeUTF(header.getValue() == null ? "" : header.getValue());
            }
            byte[] data = entry.data == null ? new byte[0] : entry.data;
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            Logger.debug("cache write " + file, e);
            IoUtils.closeQuietly(out);
            out = null;
            file.delete();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    @Override
    public synchronized void remove(String key) {
        fileFor(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = root.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
