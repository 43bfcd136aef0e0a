/*
 * Supplies a file's name, length and a read stream through ContentSource, and checks the file once
 * at construction. A null file is accepted and then behaves as an empty source named "noname" with
 * length 0.
 */
package com.evdavex.stable.entity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileSource implements ContentSource {

    private File file;
    private String fileName;

    /**
     * Directories, missing files and unreadable files are rejected up front, so openStream starts
     * from a file that was readable when the source was built.
     */
    public FileSource(File file) throws FileNotFoundException {
        this.file = file;
        if (file != null) {
            if (!file.isFile()) {
                throw new FileNotFoundException("File is not a normal file.");
            }
            if (!file.canRead()) {
                throw new FileNotFoundException("File is not readable.");
            }
            fileName = file.getName();
        }
    }

    @Override
    public String getFileName() {
        return fileName == null ? "noname" : fileName;
    }

    @Override
    public InputStream openStream() throws IOException {
        if (file != null) {
            // Each call opens a new stream, which the caller owns and must close.
            return new FileInputStream(file);
        } else {
            return new ByteArrayInputStream(new byte[0]);
        }
    }

    @Override
    public long getLength() {
        if (file != null) {
            // Read at call time, so it reflects the file's current size rather than its size at
            // construction.
            return file.length();
        }
        return 0;
    }

}
