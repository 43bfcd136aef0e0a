package com.evdavex.stable.entity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Content to upload: its file name, length and bytes.
 */
public interface ContentSource {
    String getFileName();

    InputStream openStream() throws IOException;

    long getLength();
}
