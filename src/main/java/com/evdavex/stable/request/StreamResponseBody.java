/*
 * Entity backed by a caller-supplied InputStream, which getInputStream returns as is and
 * consumeContent closes.
 */
package com.evdavex.stable.request;

import com.evdavex.stable.entity.AbstractEntity;

import java.io.IOException;
import java.io.InputStream;

/**
 * 以输入流作为内容的响应实体
 */
public class StreamResponseBody extends AbstractEntity {
    private InputStream stream;

    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return stream;
    }

    /**
     * 关闭响应流
     */
    @Override
    public void consumeContent() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // consumeContent never throws; a failure to close is only printed.
                e.printStackTrace();
            }
        }
    }
}
