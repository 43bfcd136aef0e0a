/*
 * getInstance creates a shared timer named "startup" on its first call. Every reset, including the
 * one the constructor runs through setName, starts the lists with an unlabelled first mark, and
 * getTotalDuration then adds up the gaps with TimeUtils.interval.
 */
package com.evdavex.stable.log;

import java.util.ArrayList;

/**
 * Records labelled timestamps and sums the intervals between consecutive ones,
 * skipping intervals that end at a mark labelled "start".
 */
public class StageTimer {
    public String name;
    protected ArrayList<Long> timestamps;
    protected ArrayList<Object> labels;
    static StageTimer instance;
    public static StageTimer getInstance() {
        return instance != null ? instance : (instance = new StageTimer("startup"));
    }

    public StageTimer(String name) {
        this.setName(name);
    }

    public void setName(String name) {
        this.name = name;
        this.reset();
    }

    public void reset() {
        if (this.timestamps == null) {
            this.timestamps = new ArrayList();
            this.labels = new ArrayList();
        } else {
            this.timestamps.clear();
            this.labels.clear();
        }
        // This first mark ensures index 0 exists, so getTotalDuration can read it without checking
        // the size.
        this.mark(null);
    }

    public void mark(Object label) {
        long time = TimeUtils.tick();
        this.timestamps.add(time);
        this.labels.add(label);
    }

    public float getTotalDuration() {
        float duration = 0;
        Long start;
        start = this.timestamps.get(0);
        for(int i = 1; i < this.timestamps.size(); i++) {
            Long time = this.timestamps.get(i);
            Object label =  this.labels.get(i);
            float here = TimeUtils.interval( time, this.timestamps.get(i-1));
            // The label checked belongs to the later mark. With marks null at t0, "start" at t1
            // and "a" at t2, only the gap from t1 to t2 counts.
            if(!"start".equals(label)){
                duration += here;
            }
        }
        return duration;
    }

    public void release() {
    }

}
