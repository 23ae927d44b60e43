/*
 * Timeout callbacks for the screen where a real device is chosen. Case 0 stops the scan and shows
 * a request dialog driven by ChooseRealDeviceAction with index 4. The default case restarts an
 * unpaired BLE scan by posting an event addressed to "BleService", but only while no devices have
 * been found. Both cases return Unit.
 */
package sydaTra;

import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper;
import com.lorrotor.ralnolix.msg.Action;
import com.lorrotor.ralnolix.msg.EventMsg;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseRealDeviceFragment;

import handler.BleScanState;
import app.callback.Callback2;
import app.device.DialogRequestHelper;
import app.util2.Logger2;

import kotlin.Unit;

public final class ChooseRealDeviceTimeoutAction implements Callback2 {
    public final ChooseRealDeviceFragment fragment;
    public final int caseIndex;

    public ChooseRealDeviceTimeoutAction(ChooseRealDeviceFragment fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        switch (caseIndex) {
            case 0: {
                int defaultState = ChooseRealDeviceFragment.DEFAULT_STATE;
                fragment.stopScan();
                DialogRequestHelper.showRequest(fragment.getHostContext(), new ChooseRealDeviceAction(fragment, 4));
                return Unit.INSTANCE;
            }
            default: {
                // If at least one device was found, this check does nothing and the current list
                // is kept.
                if (fragment.foundDevices.isEmpty()) {
                    // Restart the BLE scan for unpaired devices
                    EventMsg msg = GatewayHelper.createEventMsg("BleService");
                    msg.setAction(Action.BLE_EVENT_START_SCAN);
                    msg.setData3(BleScanState.Unpaired);
                    msg.setData4(true);

                    org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                    String tag = fragment.getTAG();
                    // This is logged only when a restart event has been posted.
                    Logger2.logError(tag, "restartSearchTimer check");
                }
                return Unit.INSTANCE;
            }
        }
    }
}
