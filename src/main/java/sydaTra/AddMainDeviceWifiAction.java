package sydaTra;

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment;

import app.callback.Callback2;
import app.common.FragmentCompanion;

import kotlin.Unit;

/**
 * Every caseIndex runs jumpToNextStep and returns Unit; the index only tells instances apart, so a
 * case with different behaviour needs its own body here.
 */
public final class AddMainDeviceWifiAction implements Callback2 {
    public final AddMainDeviceWifiFragment fragment;
    public final int caseIndex;

    public AddMainDeviceWifiAction(AddMainDeviceWifiFragment fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        Unit unit = Unit.INSTANCE;

        switch (caseIndex) {
            case 0: {
                FragmentCompanion companion = AddMainDeviceWifiFragment.companion;
                fragment.jumpToNextStep();
                return unit;
            }
            case 1: {
                FragmentCompanion companion = AddMainDeviceWifiFragment.companion;
                fragment.jumpToNextStep();
                return unit;
            }
            default: {
                FragmentCompanion companion = AddMainDeviceWifiFragment.companion;
                fragment.jumpToNextStep();
                return unit;
            }
        }
    }
}
