package app.device3;

import com.lorrotor.ralnolix.utils.BleConnectingUtils;

import app.controller.settings.DeferredAction;
import app.callback.Callback2;
import app.database.DeviceTaskFunction;
import app.device.DialogRequestHelper;
import app.util2.FirmwareActionCallable;
import ble.BleTask;

/**
 * Deferred call whose kind picks both the target and the argument types. Kind 0 calls
 * AddAutoDevicePresenter.addDevice, kind 1 calls AddMainDevicePresenter.addDeviceRemote, and any other value
 * takes the BleConnectingUtils firmware path. Casts happen only in invoke, so wrong argument types
 * fail when the call runs, not when it is built.
 */
public final class DeviceTaskRunnable implements Callback2 {
    public final int kind;
    public final Object target;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;

    public DeviceTaskRunnable(Object target, Object firstArg, Object secondArg, Object thirdArg, Object fourthArg, int kind) {
        this.kind = kind;
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
        this.fourthArg = fourthArg;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                ((AddAutoDevicePresenter) target).addDevice((String) firstArg, (String) secondArg, (String) thirdArg, (String) fourthArg);
                break;
            case 1:
                ((AddMainDevicePresenter) target).addDeviceRemote((String) firstArg, (String) secondArg, (String) thirdArg, (String) fourthArg);
                break;
            default:
                final BleConnectingUtils self = (BleConnectingUtils) target;
                final BleTask bleTask = (BleTask) firstArg;
                final Callback2 firmwareTask = (Callback2) secondArg;
                final FirmwareActionCallable firmwareActionCallable = (FirmwareActionCallable) thirdArg;
                final DeferredAction deferredAction = (DeferredAction) fourthArg;
                // The four arguments are bundled into a DeviceTaskFunction and handed to
                // DialogRequestHelper.run together with the BleConnectingUtils owner.
                DialogRequestHelper.run(self.getOwner(), new DeviceTaskFunction(self, bleTask, firmwareTask, firmwareActionCallable, deferredAction, 5));
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
