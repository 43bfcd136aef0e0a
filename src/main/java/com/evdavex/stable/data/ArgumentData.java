package com.evdavex.stable.data;

/**
 * The two halves of packed call arguments: a compiled layout that says where each value of one call
 * sits, and the typed value buffers a whole batch shares.
 */
public interface ArgumentData {

    /** A compiled argument layout (see FlushDataView.parseLayout). */
    interface Layout2 {
    }

    /** The double, boolean, String and int buffers of one batch. */
    interface Buffers {
    }
}
