/*
 * Adapts a one-argument Kotlin function to pass a Throwable to one of two OperateModule error
 * handlers for the stored module.
 */
package com.lorrotor.ralnolix.rn.modules;

import kotlin.jvm.functions.Function1;

// kind selects which OperateModule error handler runs
public final class ErrorHandler implements Function1 {
    public final int kind;
    public final OperateModule module;

    public ErrorHandler(OperateModule module, int kind) {
        this.kind = kind;
        this.module = module;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (kind) {
            case 0:
                // The argument is cast to Throwable, so any other type throws ClassCastException
                // here.
                return OperateModule.handleError(module, (Throwable) arg);
            default:
                return OperateModule.handleFailure(module, (Throwable) arg);
        }
    }
}
