package com.torremex.www.geox.stepertouch;

import java.util.ArrayList;
import java.util.List;

/**
 * The value behind a StepperTouch, kept within [min, max]. Every change of the value is reported
 * to the callbacks in the order they were added.
 */
public class Stepper {

    private int value = 0;
    private int min = 0;
    private int max = 10;
    private List<OnStepCallback> callbacks = new ArrayList<>();

    public int getValue() {
        return value;
    }

    /**
     * A value outside [min, max] is moved to the nearest bound. Nothing is reported when the value
     * stays the same.
     */
    public void setValue(int value) {
        int newValue = Math.max(min, Math.min(max, value));
        if (newValue == this.value)
            return;
        boolean positive = newValue > this.value;
        this.value = newValue;
        for (OnStepCallback callback : new ArrayList<>(callbacks)) {
            callback.onStep(this.value, positive);
        }
    }

    /**
     * Raising min above the current value moves the value up to it.
     */
    public void setMin(int min) {
        this.min = min;
        if (value < min)
            setValue(min);
    }

    /**
     * Lowering max below the current value moves the value down to it.
     */
    public void setMax(int max) {
        this.max = max;
        if (value > max)
            setValue(max);
    }

    public void addStepCallback(OnStepCallback callback) {
        callbacks.add(callback);
    }
}
