/*
 * Adapts a two-argument Kotlin function, taking a success flag and a message, to one of two
 * OperateModule handlers for saving device parameters, along with the stored React Native
 * Callback.
 */
package com.lorrotor.ralnolix.rn.modules;

import com.facebook.react.bridge.Callback;

import kotlin.jvm.functions.Function2;

// kind selects which OperateModule result handler runs
public final class OperateResultHandler implements Function2 {
    public final int kind;
    public final OperateModule module;
    public final Callback callback;

    public OperateResultHandler(OperateModule module, Callback callback, int kind) {
        this.kind = kind;
        this.module = module;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object arg, Object arg1) {
        // Unboxing requires a non-null Boolean; a null arg throws NullPointerException and a
        // non-Boolean throws ClassCastException.
        boolean boolSuccess = (Boolean) arg;
        // A null message passes through to the handler unchanged.
        String message = (String) arg1;
        switch (kind) {
            case 0:
                return OperateModule.onSaveDeviceParamStart(module, callback, boolSuccess, message);
            // Any kind other than 0 goes to onSaveDeviceParamReady.
            default:
                return OperateModule.onSaveDeviceParamReady(module, callback, boolSuccess, message);
        }
    }
}
