/*
 * Callbacks for adding a BLE sub-device, with the behaviour chosen by caseIndex. Cases 0 and 2
 * start a connect for mid directly and return Unit. Case 1 and the default case act only once
 * attributesLoaded is set. With keepAttributes they show a confirmation request backed by
 * BleConfirmAction (index 1 or 2); otherwise they connect straight away. In both of those paths
 * they return true. Without loaded attributes they do nothing and return false.
 */
package sydaTra;

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment;

import app.callback.Callback2;
import app.device.DialogRequestHelper;

import kotlin.Unit;

public final class AddSubBleDeviceAction implements Callback2 {
    public final AddSubBleDeviceFragment fragment;
    public final String mid;
    public final int caseIndex;

    public AddSubBleDeviceAction(AddSubBleDeviceFragment addSubBleDeviceFragment, String mid, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = addSubBleDeviceFragment;
        this.mid = mid;
    }

    @Override
    public Object invoke() {
        switch (caseIndex) {
            case 0: {
                int state = AddSubBleDeviceFragment.STATE_IDLE;
                fragment.startSubDeviceConnect(mid);
                return Unit.INSTANCE;
            }
            case 1: {
                // Case 1 connects through connectDevice(mid, true), while the default case uses
                // startSubDeviceConnect. Each passes its own index to BleConfirmAction.
                if (fragment.attributesLoaded) {
                    if (fragment.keepAttributes) {
                        DialogRequestHelper.showRequest(fragment.getHostContext(), new BleConfirmAction(fragment, 1));
                    } else {
                        fragment.connectDevice(mid, true);
                    }
                    // These cases return a Boolean instead of Unit, so the result type depends on
                    // caseIndex.
                    return true;
                } else {
                    return false;
                }
            }
            case 2: {
                int state = AddSubBleDeviceFragment.STATE_IDLE;
                fragment.connectDevice(mid, true);
                return Unit.INSTANCE;
            }
            default: {
                if (fragment.attributesLoaded) {
                    if (fragment.keepAttributes) {
                        DialogRequestHelper.showRequest(fragment.getHostContext(), new BleConfirmAction(fragment, 2));
                    } else {
                        fragment.startSubDeviceConnect(mid);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}
