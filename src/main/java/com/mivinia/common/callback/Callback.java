/*
 * Parameterless callback that signals a step has finished, such as a dialog closing.
 */
package com.mivinia.common.callback;

public interface Callback {
    public abstract void onDone();
}
