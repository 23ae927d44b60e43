package sydaTra;

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment;

import app.callback.Callback2;

import kotlin.Unit;

/**
 * Every caseIndex runs goNext and returns Unit; the index only tells instances apart, so a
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

        switch (caseIndex) {
            case 0: {
                fragment.goNext();
                return Unit.INSTANCE;
            }
            case 1: {
                fragment.goNext();
                return Unit.INSTANCE;
            }
            default: {
                fragment.goNext();
                return Unit.INSTANCE;
            }
        }
    }
}
