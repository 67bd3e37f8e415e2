/*
 * Receives the new float value whenever a watched value changes.
 */
package com.mivinia.common.input;

public interface FloatCallback {
    public abstract void onValueChanged(float value);
}
