package com.evdavex.stable.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.evdavex.stable.util.IoUtils;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class SourceLoader {

    /**
     * Returns null when opening fails; the exception is only printed.
     */
    static DataSource open(Context context, String source) {
        DataSource result = null;
        if (!IoUtils.isAssetPath(source)) {
            String path = source.replaceFirst("file://", "");
            try {
                FileInputStream inputStream = new FileInputStream(path);
                FileDescriptor fd = inputStream.getFD();
                // The length comes from available() right after opening, before anything is read.
                long length = inputStream.available();
                result = new DataSource();
                result.descriptor = fd;
                result.offset = 0;
                result.length = length;
                result.closeable = inputStream;
                return result;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            String assetPath = IoUtils.toAssetPath(source);
            try {
                AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
                FileDescriptor fd = afd.getFileDescriptor();
                long offset = afd.getStartOffset();
                long length = afd.getLength();
                result = new DataSource();
                result.descriptor = fd;
                result.offset = offset;
                result.length = length;
                result.closeable = afd;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Plain holder; close only closes the wrapped stream or asset descriptor.
     */
    static class DataSource implements Closeable {
        public FileDescriptor descriptor;

        public long offset;

        public long length;

        public Closeable closeable;

        public DataSource() {
        }

        @Override
        public void close() throws IOException {
            if (closeable != null) {
                closeable.close();
            }
        }
    }
}
