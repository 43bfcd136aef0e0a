package com.evdavex.stable.image2;

class KindNames {
    private static final String[] NAMES = {"bitmap", "decoded", "encoded", "resource", "gif", "webp", "svg"};

    static String nameOf(int kind) {
        return kind >= 0 && kind < NAMES.length ? NAMES[kind] : "unknown";
    }
}
