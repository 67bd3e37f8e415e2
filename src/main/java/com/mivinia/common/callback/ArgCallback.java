/*
 * Single-argument callback usable wherever RxJava expects an Action1 of Object.
 */
package com.mivinia.common.callback;

import rx.functions.Action;
import rx.functions.Action1;

public interface ArgCallback<T> extends Action, Action1<Object> {
    @Override
    void call(Object value);
}
