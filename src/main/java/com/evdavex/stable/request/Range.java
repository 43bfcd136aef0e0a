/*
 * Mutable triple of name, offset and length, in which -1 marks an unset offset or length.
 */
package com.evdavex.stable.request;

import com.evdavex.stable.network.HashUtil;

public class Range {
    public String name;
    public int offset = -1;
    public int length = -1;

    public Range(String name) {
        this.name = name;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean hasLength() {
        return length > 0;
    }

    public boolean isEmpty() {
        // Counts as empty only when the name is empty and the offset is 0 or unset; the length is
        // not considered.
        return HashUtil.isEmpty(name) && offset <= 0;
    }
}
