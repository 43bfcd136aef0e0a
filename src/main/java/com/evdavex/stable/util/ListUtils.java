/*
 * Copies list elements into arrays whose element type the caller chooses.
 */
package com.evdavex.stable.util;

import java.util.Arrays;
import java.util.List;

public class ListUtils {

    public static String[] toStringArray(final List list) {
        return toArray(list, new String[list.size()]);
    }

    public static <T> T[] toArray(final List list, final T[] oarray) {
        final int sz = list.size();
        T[] array = oarray;
        // A too-small array is replaced by a new one of the same runtime type. Otherwise the
        // elements fill the given array, and the slot after the last one is set to null.
        if (array.length < sz) {
            array = Arrays.copyOf(list.toArray(), sz, (Class<? extends T[]>)oarray.getClass());
        }
        else {
            System.arraycopy(list.toArray(), 0, oarray, 0, sz);
            if (array.length > sz) {
                array[sz] = null;
            }
        }
        return array;
    }
}
