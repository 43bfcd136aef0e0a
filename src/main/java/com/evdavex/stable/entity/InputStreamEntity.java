/*
 * Wraps a caller-supplied stream of known or unknown length as a one-shot entity. writeTo copies
 * the stream into an output in 2048-byte chunks and marks it consumed, and consumeContent closes
 * the stream. isStreaming reports true until either of them has run.
 */
package com.evdavex.stable.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamEntity extends AbstractEntity {

    private final InputStream source;
    private final long length;
    private boolean consumed = false;

    public InputStreamEntity(final InputStream source, long length) {
        super();
        if (source == null) {
            throw new IllegalArgumentException("Source input stream may not be null");
        }
        this.source = source;
        this.length = length;
    }

    @Override
    public boolean isStreaming() {
        return !this.consumed;
    }

    @Override
    public void consumeContent() throws IOException {
        this.consumed = true;
        this.source.close();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Returns the same wrapped stream on every call, not a new one, so anything read here is
        // no longer available to writeTo.
        return this.source;
    }

    @Override
    public long getContentLength() {
        return this.length;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        if (outstream == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream instream = this.source;
        byte[] buffer = new byte[2048];
        int l;
        long remaining = this.length;
        // A negative length means unknown, so the copy runs to end of stream. Otherwise at most
        // length bytes are copied: 5000 reads 2048, 2048, then 904, and the copy stops early if
        // the stream ends first.
        if (remaining < 0) {
            while ((l = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, l);
            }
        } else {
            while (remaining > 0) {
                l = instream.read(buffer, 0, (int) Math.min(2048, remaining));
                if (l == -1) {
                    break;
                }
                outstream.write(buffer, 0, l);
                remaining -= l;
            }
        }
        // Neither stream is closed here; only consumeContent closes the source.
        this.consumed = true;
    }

}
