/*
 * Save-button handler for the rename dialog built by AddMainDeviceTask. It receives the dialog and
 * the entered text. Empty input shows the hint as a toast and keeps the dialog open. An unchanged
 * name re-posts mid to the fragment, and a new name goes to the presenter's renameDevice with mid
 * and deviceName.
 */
package sydaTra;

import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment;

import app.util3.ViewUtils;
import app.device3.AddMainDevicePresenter;
import app.dialog.InputDialog;
import app.util2.AppUtils;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

public final class MainDeviceEditCallback implements Function2 {
    public final AddMainDeviceFragment fragment;
    public final String hint;
    public final MainDevice device;
    public final String mid;
    public final String deviceName;

    public MainDeviceEditCallback(String hint, MainDevice device, AddMainDeviceFragment fragment, String mid, String deviceName) {
        this.hint = hint;
        this.device = device;
        this.fragment = fragment;
        this.mid = mid;
        this.deviceName = deviceName;
    }

    @Override
    public Object invoke(Object o, Object o2) {
        InputDialog dialog = (InputDialog) o;
        String value = (String) o2;
        int length = ViewUtils.trimmedLength(dialog, "dialog", value, "value", value);
        // A zero length counts as no input: the toast is shown and the dialog is not dismissed.
        if (length == 0) {
            AppUtils.showToast(hint);
        } else {
            String currentName = device != null ? device.getName() : null;
            // The comparison is exact, so a name that differs only in letter case counts as new. A
            // null device also counts as a change and triggers a rename.
            boolean sameName = value.equals(currentName);
            if (!sameName) {
                AddMainDevicePresenter presenter = fragment.getPresenter();
                presenter.renameDevice(mid, deviceName, value);
            } else {
                fragment.postMidDelayed(mid, "");
            }
            // The dialog closes on both non-empty paths, after the rename or re-post has been
            // started.
            dialog.dismiss();
        }
        return Unit.INSTANCE;
    }
}
