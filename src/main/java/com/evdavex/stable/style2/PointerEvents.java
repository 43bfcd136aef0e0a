/*
 * Enumerates pointer-events modes and maps each keyword to its constant.
 */
package com.evdavex.stable.style2;

public enum PointerEvents {

    AUTO(0), NONE(1), TEXT(2),ALL(3)
    ;

    private final int value;
    PointerEvents(int i) {
        this.value = i;
    }

    /**
     * An unknown keyword falls back to NONE, not AUTO. A null argument throws NullPointerException
     * from the string switch.
     */
    public static PointerEvents fromName(String propertyValue) {
        switch (propertyValue){
            case "auto":return AUTO;
            case "none":return NONE;
            case "text":return TEXT;
            case "all":return ALL;
        }
        return NONE;
    }
}
