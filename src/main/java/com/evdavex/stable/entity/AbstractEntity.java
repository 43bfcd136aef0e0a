/*
 * Base for content entities that carry type, encoding and length metadata alongside a stream.
 * Subclasses must supply getInputStream and may override isStreaming, consumeContent, writeTo and
 * getContent, whose defaults here do nothing or return false or null.
 */
package com.evdavex.stable.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractEntity {

    protected String contentType;
    protected int contentLength;
    protected String contentEncoding;

    protected AbstractEntity() {
        super();
    }

    public boolean isStreaming() {
        return false;
    }

    public void setContentEncoding(String ceStr) {
        this.contentEncoding = ceStr;
    }

    public void setContentType(String ctStr) {
        this.contentType = ctStr;
    }

    public String getContentEncoding() {
        return this.contentEncoding;
    }

    /**
     * The stored int widens to long here. A subclass that overrides this getter, as
     * InputStreamEntity does, makes setContentLength have no effect on the reported length.
     */
    public long getContentLength() {
        return this.contentLength;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void consumeContent() throws IOException, UnsupportedOperationException {
        // With the default isStreaming of false this never throws, so the base call does nothing.
        if (isStreaming()) {
            throw new UnsupportedOperationException("streaming entity does not implement consumeContent()");
        }
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public abstract InputStream getInputStream() throws IOException, IllegalStateException;

    public void writeTo(OutputStream outstream) throws IOException {
    }

    public byte[] getContent() {
        return null;
    }

}
