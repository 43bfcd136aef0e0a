package com.evdavex.stable.recording;

/**
 * A width:height ratio of a camera picture, kept in lowest terms ("4:3", "16:9").
 */
public final class AspectRatio {
    public static final AspectRatio DEFAULT = of(4, 3);

    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        int gcd = gcd(x, y);
        return new AspectRatio(x / gcd, y / gcd);
    }

    /**
     * Parses "x:y" (or "x/y"); null when the text is no such ratio.
     */
    public static AspectRatio parse(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.trim().split("[:/]");
        if (parts.length != 2) {
            return null;
        }
        try {
            int x = Integer.parseInt(parts[0].trim());
            int y = Integer.parseInt(parts[1].trim());
            return x > 0 && y > 0 ? of(x, y) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int gcd(int a, int b) {
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a == 0 ? 1 : a;
    }

    public boolean matches(int width, int height) {
        int gcd = gcd(width, height);
        return width / gcd == x && height / gcd == y;
    }

    public float toFloat() {
        return (float) x / y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AspectRatio && ((AspectRatio) o).x == x && ((AspectRatio) o).y == y;
    }

    @Override
    public int hashCode() {
        return y ^ ((x << (Integer.SIZE / 2)) | (x >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return x + ":" + y;
    }
}
