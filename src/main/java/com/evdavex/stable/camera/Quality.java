/*
 * Photo quality presets, each pairing the label scripts pass with a number: 100, 75 or 50.
 */
package com.evdavex.stable.camera;

/**
 * 高质量；普通质量；低质量；
 */
public enum Quality {

    HIGH("high",100),
    NORMAL("normal",75),
    LOW("low",50);

    private final String label;
    private final int quality;

    Quality(String label,int quality) {
        this.label = label;
        this.quality = quality;
    }

    public final String getLabel() {
        return label;
    }

    public final int getQuality() {
        return quality;
    }

    /**
     * Exact, case-sensitive match on the label. A null or unknown label, such as HIGH, returns
     * NORMAL.
     */
    public static final Quality fromLabel(String label){
        for (Quality q : values()){
            if (q.getLabel().equals(label)){
                return q;
            }
        }
        return NORMAL;
    }
}
