/*
 * Steps a BLE controller screen through connecting and firmware checks, with the integer type
 * picking the step. Types 0 and 1 wait one second on the running thread and then post type 3 or 4
 * to the UI thread, where the controller connects unless its activity is finishing. Type 2 creates
 * a DeviceUpgradeHelper, stores it on the activity, and either asks for the main device's update
 * info or requests a sub-device upgrade.
 */
package app.util2;

import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.constant.ProductModel;
import com.lorrotor.ralnolix.ui.activity.RnActivity;

import app.device2.ProductModels;

public final class BleStepRunnable implements Runnable {
    public final int type;
    public final BleConnectController controller;

    public BleStepRunnable(BleConnectController bleConnectController, int i) {
        this.type = i;
        this.controller = bleConnectController;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            switch (this.type) {
                case 0:
                    // This blocks the thread that runs the instance, so types 0 and 1 belong off
                    // the UI thread; only the follow-up step they post touches the UI.
                    Thread.sleep(1000L);
                    this.controller.getActivity().runOnUiThread(new BleStepRunnable(this.controller, 3));
                    break;
                case 1:
                    Thread.sleep(1000L);
                    this.controller.getActivity().runOnUiThread(new BleStepRunnable(this.controller, 4));
                    break;
                case 2:
                    // Only a sub index of 0 or below can take the main-device path; for example,
                    // index 2 goes straight to the upgrade request.
                    boolean mainDeviceMatches = this.controller.getSubIndex() <= 0;
                    if (mainDeviceMatches) {
                        MainDevice mainDevice = Business.INSTANCE.getMainDevice(this.controller.getMid());
                        ProductModel.DeviceModel deviceModel = ProductModels.INSTANCE.getGatewayHwg007Wrf260();
                        // When no main device is found, null is passed for both codes to the
                        // matcher.
                        mainDeviceMatches = ProductModels.INSTANCE.matchesModelOrCode(mainDevice != null ? Integer.valueOf(mainDevice.getPcode()) : null, mainDevice != null ? Integer.valueOf(mainDevice.getModelCode()) : null);
                    }
                    RnActivity rnActivity = this.controller.getActivity();
                    if (mainDeviceMatches) {
                        DeviceUpgradeHelper deviceCallback = new DeviceUpgradeHelper();
                        // The new helper replaces any helper the activity held before.
                        rnActivity.deviceCallback = deviceCallback;
                        // ResultHandler type 1 receives the result: a value of 1 opens the
                        // firmware screen, and anything else shows the update-success toast.
                        deviceCallback.requestUpdateInfo(rnActivity.getMainDeviceId(), rnActivity, new ResultHandler(this.controller, 1));
                        break;
                    } else {
                        DeviceUpgradeHelper deviceCallback2 = new DeviceUpgradeHelper();
                        rnActivity.deviceCallback = deviceCallback2;
                        // On this path, FirmwareActionCallable type 0 is the callback that opens
                        // the firmware fragment for this main device and sub index.
                        deviceCallback2.requestUpgrade(rnActivity.getMainDeviceId(), rnActivity.getSubDeviceIndex(), rnActivity, new FirmwareActionCallable(this.controller, 0));
                        break;
                    }
                case 3:
                    // The isFinishing check avoids starting a connection for a screen that was
                    // closed during the one-second wait.
                    if (!this.controller.getActivity().isFinishing()) {
                        this.controller.connect();
                        break;
                    }
                    break;
                default:
                    if (!this.controller.getActivity().isFinishing()) {
                        this.controller.connect();
                        break;
                    }
                    break;
            }
        } catch (InterruptedException e) {
            // The interruption leaves run, which cannot declare a checked exception, as the
            // original unwrapped InterruptedException.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no ClassCastException occurs and the checked
        // exception escapes unchanged. The RuntimeException return type only lets callers write
        // throw rethrow(e).
        throw (T) thrown;
    }
}
