package com.evdavex.stable.boxmodel;

import java.util.Arrays;

/**
 * A value for each of four sides or corners, by index; unset slots give the caller's default.
 */
public class SideValues {
    private final float[] values = {Float.NaN, Float.NaN, Float.NaN, Float.NaN};

    /**
     * True when the stored value changed.
     */
    public boolean put(int index, float value) {
        if (Float.compare(values[index], value) == 0) return false;
        values[index] = value;
        return true;
    }

    public float get(int index, float defaultValue) {
        return Float.isNaN(values[index]) ? defaultValue : values[index];
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
