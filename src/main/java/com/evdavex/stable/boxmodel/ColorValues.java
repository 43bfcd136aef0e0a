package com.evdavex.stable.boxmodel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A colour for each side of a box, by index; unset sides give the caller's default.
 */
public class ColorValues {
    private final int[] colors = new int[4];
    private final boolean[] set = new boolean[4];

    /**
     * True when the stored colour changed.
     */
    public boolean put(int side, int color) {
        if (set[side] && colors[side] == color) return false;
        colors[side] = color;
        set[side] = true;
        return true;
    }

    public int get(int side, int defaultColor) {
        return set[side] ? colors[side] : defaultColor;
    }

    @Override
    public String toString() {
        return Arrays.toString(colors) + Arrays.toString(set);
    }

    /**
     * The nine-patch chunk of a bitmap that stretches only between xStart and xEnd across and
     * between yStart and yEnd down; no padding, no fixed colours.
     */
    public static byte[] encode(int xStart, int xEnd, int yStart, int yEnd) {
        ByteBuffer buffer = ByteBuffer.allocate(32 + 2 * 4 + 2 * 4 + 9 * 4).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) 2);
        buffer.put((byte) 2);
        buffer.put((byte) 9);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(xStart);
        buffer.putInt(xEnd);
        buffer.putInt(yStart);
        buffer.putInt(yEnd);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(1);
        }
        return buffer.array();
    }
}
