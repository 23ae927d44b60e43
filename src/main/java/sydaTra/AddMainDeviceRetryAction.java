/*
 * Callback that re-posts the stored mid to its fragment through postMidDelayed with an empty
 * second argument and returns Unit. AddMainDeviceTask uses it, with caseIndex 0, as the cancel
 * button of the rename dialog.
 */
package sydaTra;

import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment;

import app.callback.Callback2;

import kotlin.Unit;

public final class AddMainDeviceRetryAction implements Callback2 {
    public final AddMainDeviceFragment fragment;
    public final String mid;
    public final int caseIndex;

    public AddMainDeviceRetryAction(AddMainDeviceFragment addMainDeviceFragment, String mid, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = addMainDeviceFragment;
        this.mid = mid;
    }

    @Override
    public Object invoke() {
        // Both branches make the same call, so caseIndex has no effect on what happens.
        switch (caseIndex) {
            case 0: {
                fragment.postMidDelayed(mid, "");
                return Unit.INSTANCE;
            }
            default: {
                fragment.postMidDelayed(mid, "");
                return Unit.INSTANCE;
            }
        }
    }
}
