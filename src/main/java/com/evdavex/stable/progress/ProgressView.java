/*
 * Horizontal ProgressBar that emulates a minimum value below API 26 by storing max and progress
 * offset by min, and uses the platform min from API 26 on. A percent mode clamps values to 0..100
 * and pins the maximum at 100. Colors are changed through ProgressBarHelper on the layered
 * drawable set up in the constructor.
 */
package com.evdavex.stable.progress;

import android.content.Context;
import android.os.Build;
import android.widget.ProgressBar;

public class ProgressView extends ProgressBar {

    private boolean animate;
    String label;
    private int min;
    /**
     * -1 means percent mode is off; after the first setPercent it stays between 0 and 100, so
     * every later setMax uses 100.
     */
    private int percent = -1;

    public ProgressView(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        initDrawable();
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public void setActiveColor(int activeColor) {
        ProgressBarHelper.setLayerTint(this, activeColor, android.R.id.progress);
    }

    public void setPercent(int percent) {
        // Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0.
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        this.percent = percent;
        // setMax is skipped when the maximum is already 100; in percent mode setMax forces 100
        // anyway.
        if (100 != getMax()){
            setMax(100);
        }
        setProgress(percent);
    }

    @Override
    public synchronized void setMax(int max) {
        if (percent >= 0) {
            // In percent mode any requested maximum is replaced by 100.
            max = 100;
        }
        // Below API 26 the stored max is offset by min because progress is stored offset by min
        // as well; with min 20 and max 100 the bar holds 80.
        super.setMax(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? max : max - min);
    }

    @Override
    public synchronized void setMin(int min) {
        int oldMin = this.min;
        this.min = min;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            super.setMin(min);
        } else {
            // The old offset is added back to recover the real values, which setMax and
            // setProgress then store against the new min. With min going from 0 to 20, progress 50
            // and max 100 are stored as 30 and 80.
            int progress = getProgress() + oldMin;
            int max = getMax() + oldMin;
            setMax(max);
            setProgress(progress);
        }
    }

    @Override
    public void setProgress(int progress) {
        // With min 20, a progress of 50 is stored as 30. On API 26 and later the platform min
        // applies instead of this offset.
        int adjusted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? progress : progress - min;
        // The animated setProgress overload exists from API 24, so older devices ignore the
        // animate flag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            super.setProgress(adjusted);
        } else {
            super.setProgress(adjusted, animate);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTrackColor(int backgroundColor) {
        ProgressBarHelper.setLayerTint(this, backgroundColor, android.R.id.background);
    }

    private void initDrawable() {
        // Initial colors for the background, progress and secondary progress layers, in that
        // order.
        setProgressDrawable(ProgressBarHelper.createLayeredDrawable(0xffebebeb, 0xff006bff, 0));
    }

    @Override
    public String toString() {
        return "[progress]";
    }
}
