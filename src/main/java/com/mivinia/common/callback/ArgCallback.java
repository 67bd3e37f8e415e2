package com.mivinia.common.callback;

import rx.a.e;

public interface ArgCallback<T> extends rx.a.a, e {
    /**
     * Takes its value as Object, so T does not narrow the parameter.
     */
    @Override
    void call(Object value);
}
