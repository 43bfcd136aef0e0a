/*
 * Lists the three list layout modes and parses them from their names.
 */
package com.evdavex.stable.listview;

public enum LayoutMode {
    NONE(0),
    COLUMN_WIDTH(1),
    SPACING_WIDTH(2);

    private final int value;

    private LayoutMode(int i) {
        this.value = i;
    }

    /**
     * The hashCode switch only narrows the choice, and equals decides. An unknown name, even one
     * with a colliding hash, gives NONE. A null name throws NullPointerException from hashCode.
     */
    public static LayoutMode fromName(String name) {
        char c = 65535;
        switch (name.hashCode()) {
            case -1976726717:
                if (name.equals("spacingWidth")) {
                    c = 0;
                    break;
                }
                break;
            case -842461168:
                if (name.equals("columnWidth")) {
                    c = 1;
                    break;
                }
                break;
            case 3387192:
                if (name.equals("none")) {
                    c = 2;
                    break;
                }
                break;
        }
        switch (c) {
            case 0:
                return SPACING_WIDTH;
            case 1:
                return COLUMN_WIDTH;
            case 2:
                return NONE;
            default:
                return NONE;
        }
    }
}
