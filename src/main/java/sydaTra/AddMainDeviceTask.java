/*
 * Shows a rename dialog for a newly added main device in two steps, both run by this class. Case 0
 * sleeps half a second on whatever thread runs it, then posts a case-1 copy of itself to the
 * activity's UI thread. Case 1 builds an EditDialog prefilled with the device's current name. Save
 * hands the entered text to MainDeviceEditCallback, which either renames the device or re-posts
 * the mid. Cancel uses AddMainDeviceRetryAction to re-post the mid. The dialog is stored in the
 * fragment's stopDialog.
 */
package sydaTra;

import android.app.Activity;

import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment;
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog;

import app.dialog.InputDialog;
import app.text.TextReplace;
import app.util2.AppUtils;
import app.util2.LocaleText;
import app.util2.StringKey;

public final class AddMainDeviceTask implements Runnable {

    public final MainDevice device;
    public final String mid;
    public final String deviceName;
    public final AddMainDeviceFragment fragment;
    public final int caseIndex;

    public AddMainDeviceTask(AddMainDeviceFragment fragment, MainDevice device, String mid, String deviceName, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = fragment;
        this.device = device;
        this.mid = mid;
        this.deviceName = deviceName;
    }

    @Override
    public void run() {
        switch (caseIndex) {
            case 0: {
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    // An interrupt during the wait is rethrown unchanged and ends the task before
                    // anything is posted.
                    throw sneakyThrow(e);
                }
                Activity activity = AppUtils.getBaseActivity(fragment);
                // If the fragment has no activity by then, nothing is posted and no dialog
                // appears.
                if (activity != null) {
                    activity.runOnUiThread(new AddMainDeviceTask(fragment, this.device, mid, deviceName, 1));
                }
                break;
            }
            default:

                String enterValue = LocaleText.getText(StringKey.DEVICE_NAME);
                String hint = LocaleText.getText(StringKey.ENTER_VALUE_HINT);
                String formatted = TextReplace.replacePlaceholder(hint, "[name]", enterValue);
                EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(fragment.getHostContext());
                InputDialog dialog = builder.getDialog();
                dialog.getTitleText().setText(enterValue);
                builder.setHint(formatted);
                builder.prepareInput();
                // A null device or a null name gives an empty field rather than null text.
                String currentName = device != null ? device.getName() : null;
                if (currentName == null) {
                    currentName = "";
                }
                builder.setInputText(currentName);
                // All prefilled text is selected, so typing replaces the whole current name.
                builder.getInputDialog().getInputField().selectAll();
                String saveText = LocaleText.getText(StringKey.BUTTON_SAVE_TEXT);
                builder.setPositiveButton(saveText, new MainDeviceEditCallback(formatted, device, fragment, AddMainDeviceTask.this.mid, AddMainDeviceTask.this.deviceName));
                String cancelText = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT);
                builder.setNegativeButton(cancelText, new AddMainDeviceRetryAction(fragment, mid, 0));
                // The field is assigned before the null check, so it can be set to null when the
                // builder returns no dialog.
                fragment.stopDialog = dialog;
                if (dialog != null) {
                    dialog.show();
                }
        }
    }

    // Rethrows a checked exception unchanged from run().
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave run() without a throws clause. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
