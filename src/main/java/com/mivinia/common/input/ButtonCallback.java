/*
 * Receives the tapped button, whose ad id tells callers which one fired.
 */
package com.mivinia.common.input;

import com.mivinia.common.widget.AdIdProvider;

public interface ButtonCallback {
    public abstract void onClick(AdIdProvider button);
}
