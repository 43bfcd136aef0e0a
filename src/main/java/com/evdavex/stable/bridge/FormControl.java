package com.evdavex.stable.bridge;

/**
 * A control that takes part in page focus: it is told when it is about to gain or lose focus.
 */
public interface FormControl {

    enum FocusState {
        GAINING,
        LOOSING
    }

    FocusState getFocusState();

    void setFocusState(FocusState state);
}
