/*
 * Adapts a React Native Callback to a one-argument Kotlin function, forwarding the value to a
 * DataModule handler together with that callback.
 */
package com.lorrotor.ralnolix.rn.modules;

import com.facebook.react.bridge.Callback;

import kotlin.jvm.functions.Function1;

// kind selects which DataModule handler receives the value
public final class CallbackInvoker implements Function1 {
    public final int kind;
    public final Callback callback;

    public CallbackInvoker(int kind, Callback callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                return DataModule.handleResult(callback, (String) arg);
            default:
                // Every kind other than 0 casts the argument to Throwable, so a String passed here
                // would throw ClassCastException.
                return DataModule.handleError(callback, (Throwable) arg);
        }
    }
}
