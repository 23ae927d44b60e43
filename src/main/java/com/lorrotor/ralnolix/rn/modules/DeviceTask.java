/*
 * Runnable that hands a MainDevice to OperateModule, so the handler runs on whichever thread
 * executes the task; kind picks loaded or updated handling.
 */
package com.lorrotor.ralnolix.rn.modules;

import com.lorrotor.ralnolix.bean.MainDevice;

// kind selects which OperateModule device handler runs
public final class DeviceTask implements Runnable {
    public final int kind;
    public final OperateModule module;
    /**
     * Passed through as given; the chosen handler receives it with the module.
     */
    public final MainDevice device;

    public DeviceTask(OperateModule module, MainDevice device, int kind) {
        this.kind = kind;
        this.module = module;
        this.device = device;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                OperateModule.onDeviceLoaded(module, device);
                return;
            // Any kind other than 0 falls through to onDeviceUpdated.
            default:
                OperateModule.onDeviceUpdated(module, device);
                return;
        }
    }
}
