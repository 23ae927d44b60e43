/*
 * Runnable that carries an outcome (success flag and error text) to a React Native Callback
 * through one of two OperateModule handlers. The handler runs only when run is called, so the
 * thread that runs the task is the thread the callback fires on.
 */
package com.lorrotor.ralnolix.rn.modules;

import com.facebook.react.bridge.Callback;

// kind selects which OperateModule callback handler runs
public final class CallbackTask implements Runnable {
    public final int kind;
    public final OperateModule module;
    /**
     * Captured at construction and passed through unchanged, together with error.
     */
    public final boolean success;
    public final String error;
    public final Callback callback;

    public CallbackTask(OperateModule module, boolean success, String error, Callback callback, int kind) {
        this.kind = kind;
        this.module = module;
        this.success = success;
        this.error = error;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                OperateModule.completeCallback(module, callback, success, error);
                return;
            // Every kind other than 0, including negative numbers, takes finishCallback.
            default:
                OperateModule.finishCallback(module, callback, success, error);
                return;
        }
    }
}
