package com.torremex.www.geox.stepertouch;

/**
 * Called after the stepper's value changes; positive is true when the value went up.
 */
public interface OnStepCallback {
    void onStep(int value, boolean positive);
}
