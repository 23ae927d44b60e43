/*
 * Runnable with two jobs, selected by which constructor built it. Case 0 looks up the main device
 * for mid and opens its screen with a bundle carrying MID and a new_device flag, then closes the
 * add-device activities. Case 1 shows mid as the message of a hint dialog and keeps at most one
 * such dialog in the fragment's pendingDialog. A showing dialog with the same text is left alone;
 * one with different text is dismissed and replaced. The dialog's confirm button is backed by
 * StopScanHandler with index 3.
 */
package sydaTra;

import android.app.Dialog;
import android.os.Bundle;

import com.lorrotor.ralnolix.RalnolixApp;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity;
import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment;
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog;

import app.dialog.InfoDialog;
import app.util2.AppUtils;
import app.util2.LocaleText;
import app.util2.StringKey;

public final class MainDeviceDialogTask implements Runnable {
    public final String mid;
    public final AddMainDeviceFragment fragment;
    public final int caseIndex;

    /**
     * The argument order picks the case: (mid, fragment) builds case 0, the open-device path.
     */
    public MainDeviceDialogTask(String mid, AddMainDeviceFragment fragment) {
        this.caseIndex = 0;
        this.mid = mid;
        this.fragment = fragment;
    }

    /**
     * (fragment, mid) builds case 1, the dialog path.
     */
    public MainDeviceDialogTask(AddMainDeviceFragment fragment, String mid) {
        this.caseIndex = 1;
        this.fragment = fragment;
        this.mid = mid;
    }

    @Override
    public void run() {
        switch (caseIndex) {
            case 0: {
                // The bundle is built even if the device is missing, but a device is opened only
                // when found; the add-device screens are closed either way.
                MainDevice device = Business.INSTANCE.getMainDevice(mid);
                // Prepare bundle with MID
                Bundle b = new Bundle();
                b.putString("MID", mid);
                b.putBoolean("new_device", true);
                // Get the base activity and open device
                if (device != null) {
                    RalnoLixBaseActivity activity = AppUtils.getBaseActivity(fragment);
                    if (activity != null) {
                        AppUtils.openDeviceByMid(activity, mid, device.getModelCode(), b);
                    }
                }
                // This runs whether or not the device was found or an activity was present.
                RalnolixApp.sharedHelper.getActivityManager().finishAddDeviceActivities();
                return;
            }
            default: {
                // Dismiss a showing dialog whose message differs
                Dialog pendingDialog = fragment.pendingDialog;
                if (pendingDialog != null && pendingDialog.isShowing()) {
                    InfoDialog info = fragment.pendingDialog;
                    String currentMsg = info != null ? info.getInfoTextView().getText().toString() : null;
                    // Example: if the dialog shows "A1" and mid is "A1", it stays up and nothing
                    // new is built. If mid is "B2", the dialog is dismissed, cancelled and
                    // cleared. Null text also differs from mid, so that dialog is replaced too.
                    if (!mid.equals(currentMsg)) {
                        Dialog d = fragment.pendingDialog;
                        if (d != null) {
                            d.dismiss();
                        }
                        Dialog d2 = fragment.pendingDialog;
                        if (d2 != null) {
                            d2.cancel();
                        }
                        fragment.pendingDialog = null;
                    }
                }
                // Create a new dialog if needed
                Dialog pendingDialog2 = fragment.pendingDialog;
                // A dialog still showing here already carries this mid, so only a missing or
                // hidden dialog is rebuilt.
                if (pendingDialog2 == null || !pendingDialog2.isShowing()) {
                    // Clearing first drops the reference to a hidden dialog before the new one is
                    // stored.
                    fragment.pendingDialog = null;
                    // Build and show a simple hint dialog
                    HintDialog.DialogBuilder nameDialog = new HintDialog.DialogBuilder(fragment.getHostContext());
                    nameDialog.setMessage(mid);
                    String confirmText = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT);
                    nameDialog.setConfirmButton(confirmText, new StopScanHandler(fragment, 3));
                    fragment.pendingDialog = nameDialog.create(false);
                    fragment.pendingDialog.show();
                }
                return;
            }
        }
    }
}
