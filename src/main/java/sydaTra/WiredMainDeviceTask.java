/*
 * Steps for adding a wired main device, chosen by caseIndex. Case 0 looks the device up with
 * getMainDevice and stops silently if there is no device or no mid. Case 1 looks it up by did and
 * closes the add-device screens even when nothing matches. Case 2 waits one second on the calling
 * thread, then posts case 3 to the activity's UI thread. Case 3 shows a rename dialog prefilled
 * with the device name. It closes the add-device screens only when there is no device or no
 * dialog.
 */
package sydaTra;

import android.app.Activity;
import android.os.Bundle;

import com.lorrotor.ralnolix.RalnolixApp;
import com.lorrotor.ralnolix.api.Business;
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity;
import com.lorrotor.ralnolix.bean.MainDevice;
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment;
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog;

import app.dialog.InputDialog;
import app.controller.settings.DeferredAction;
import app.dispatch.RenameDialogAction;
import app.text.TextReplace;
import app.util2.AppUtils;
import app.util2.LocaleText;
import app.util2.StringKey;

import kotlin.Unit;

public final class WiredMainDeviceTask implements Runnable {
    public final AddWiredMainDeviceFragment fragment;
    public final String deviceId;
    public final int caseIndex;

    /**
     * The two-argument constructor always builds case 2, the delayed start of the rename dialog.
     */
    public WiredMainDeviceTask(AddWiredMainDeviceFragment fragment, String deviceId) {
        this.caseIndex = 2;
        this.fragment = fragment;
        this.deviceId = deviceId;
    }

    /**
     * Used for the other cases. Case 2 passes 3 here to chain into the dialog step.
     */
    public WiredMainDeviceTask(String deviceId, AddWiredMainDeviceFragment fragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.deviceId = deviceId;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (caseIndex) {
            case 0: {
                int defaultError = AddWiredMainDeviceFragment.DEFAULT_ERROR;
                // Case 0 returns early without closing the add-device screens when the device or its
                // mid is missing.
                MainDevice device = Business.INSTANCE.getMainDevice(deviceId);
                if (device == null) {
                    return;
                }
                String mid = device.getMid();
                if (mid == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("MID", mid);
                bundle.putBoolean("new_device", true);
                RalnoLixBaseActivity activity = AppUtils.getBaseActivity(fragment);
                if (activity != null) {
                    AppUtils.openDeviceByMid(activity, mid, device.getModelCode(), bundle);
                }
                RalnolixApp.sharedHelper.getActivityManager().finishAddDeviceActivities();
                return;
            }
            case 1: {
                int defaultError = AddWiredMainDeviceFragment.DEFAULT_ERROR;
                // The lookup is by did, unlike case 0, which passes the same string to
                // getMainDevice.
                MainDevice device = Business.INSTANCE.getMainDeviceByDid(deviceId);
                if (device != null) {
                    String mid = device.getMid();
                    Bundle bundle = new Bundle();
                    bundle.putString("MID", mid);
                    bundle.putBoolean("new_device", true);
                    RalnoLixBaseActivity activity = AppUtils.getBaseActivity(fragment);
                    if (activity != null) {
                        AppUtils.openDeviceByMid(activity, mid, device.getModelCode(), bundle);
                    }
                }
                // This is reached even if no device matched, so the add-device screens close
                // without opening anything.
                RalnolixApp.sharedHelper.getActivityManager().finishAddDeviceActivities();
                return;
            }
            case 2: {
                int defaultError = AddWiredMainDeviceFragment.DEFAULT_ERROR;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    // An interrupt ends the task here, so case 3 is never posted.
                    throw sneakyThrow(e);
                }
                Activity activity = AppUtils.getBaseActivity(fragment);
                // If the fragment has no activity by now, nothing is posted and the add-device
                // screens stay open.
                if (activity != null) {
                    activity.runOnUiThread(new WiredMainDeviceTask(deviceId, fragment, 3));
                }
                return;
            }
            default: {
                int defaultError = AddWiredMainDeviceFragment.DEFAULT_ERROR;
                // If no device has this did, no dialog is built and the add-device screens are
                // closed below.
                MainDevice device = Business.INSTANCE.getMainDeviceByDid(deviceId);
                if (device != null) {
                    String deviceNameLabel = LocaleText.getText(StringKey.DEVICE_NAME);
                    String enterHint = TextReplace.replacePlaceholder(LocaleText.getText(StringKey.ENTER_VALUE_HINT), "[name]", deviceNameLabel);
                    // EditDialog builder
                    EditDialog.DialogBuilder builder = new EditDialog.DialogBuilder(fragment.getHostContext());
                    InputDialog dialog = builder.getDialog();
                    dialog.getTitleText().setText(deviceNameLabel);
                    builder.setHint(enterHint);
                    builder.prepareInput();
                    String initialName = device.getName();
                    // A null name is shown as an empty field.
                    if (initialName == null) {
                        initialName = "";
                    }
                    builder.setInputText(initialName);
                    builder.getInputDialog().getInputField().selectAll();
                    String saveLabel = LocaleText.getText(StringKey.BUTTON_SAVE_TEXT);
                    // The save handler receives the hint text together with the device and the
                    // fragment.
                    builder.setPositiveButton(saveLabel, new RenameDialogAction(13, enterHint, device, fragment));
                    String cancelLabel = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT);
                    builder.setNegativeButton(cancelLabel, new DeferredAction(9, fragment, device));
                    // unit is set only once the dialog is shown; that path returns without
                    // closing the add-device screens.
                    Unit unit = null;
                    if (dialog != null) {
                        dialog.show();
                        unit = Unit.INSTANCE;
                    }
                    if (unit != null) {
                        return;
                    }
                }

                // Reached when no device was found or the builder gave no dialog. A shown dialog
                // returns above and leaves the screens open.
                RalnolixApp.sharedHelper.getActivityManager().finishAddDeviceActivities();
                return;
            }
        }
    }

    // Rethrows a checked exception unchanged from run().
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets the InterruptedException leave run() without being wrapped or
        // declared.
        throw (T) thrown;
    }
}
