package com.evdavex.stable.border;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * A state list background whose drawable for one state can be looked up by a state attribute
 * (android.R.attr.state_checked, or its negation for "not checked") and swapped.
 */
public class Background extends StateListDrawable {

    private final List<int[]> stateSets = new ArrayList<>();
    private final List<Drawable> drawables = new ArrayList<>();

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        stateSets.add(stateSet);
        drawables.add(drawable);
    }

    /**
     * The drawable of the first state set that holds the state attribute, or null.
     */
    @Override
    public Drawable getStateDrawable(int state) {
        int index = indexOfState(state);
        return index < 0 ? null : drawables.get(index);
    }

    /**
     * A copy of this background with the drawable of the first state set holding the state
     * replaced; a state list cannot change a drawable once added.
     */
    public Background setStateDrawable(int state, Drawable drawable) {
        int index = indexOfState(state);
        Background copy = new Background();
        for (int i = 0; i < stateSets.size(); i++) {
            copy.addState(stateSets.get(i), i == index ? drawable : drawables.get(i));
        }
        copy.setState(getState());
        return copy;
    }

    private int indexOfState(int state) {
        for (int i = 0; i < stateSets.size(); i++) {
            for (int s : stateSets.get(i)) {
                if (s == state) return i;
            }
        }
        return -1;
    }
}
