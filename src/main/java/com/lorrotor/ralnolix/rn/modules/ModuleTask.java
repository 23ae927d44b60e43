/*
 * Runnable that performs one of two OperateModule actions on the stored module when executed; kind
 * selects which.
 */
package com.lorrotor.ralnolix.rn.modules;

// kind selects which OperateModule task runs
public final class ModuleTask implements Runnable {
    public final int kind;
    public final OperateModule module;

    public ModuleTask(OperateModule module, int kind) {
        this.kind = kind;
        this.module = module;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                OperateModule.showGuestCompleteDialogNow(module);
                return;
            // Every kind other than 0 runs dismissFullScreenLoadingNow.
            default:
                OperateModule.dismissFullScreenLoadingNow(module);
                return;
        }
    }
}
