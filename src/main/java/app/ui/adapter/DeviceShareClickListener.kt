/*
 * Handles a click on one shared-device row by opening a dialog on the share settings fragment that
 * the adapter holds. For type 0 it builds a permission dialog preset from the share's id and
 * permission, and it wires the dialog's confirm button to a dispatcher bound to that fragment. For
 * any other type it opens a hint dialog whose confirm action carries the device. When the adapter
 * holds no host, nothing happens.
 */
package app.ui.adapter

import android.view.View
import com.lorrotor.ralnolix.bean.ShareDeviceBean
import com.lorrotor.ralnolix.ui.widget.dialog.DeviceSharePermissionDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.device.handler.DeviceShareHost
import app.device.hcs008frf.ActionDispatcher as DeviceActionDispatcher
import app.dispatch.LambdaDispatch
import app.ble2.ActionDispatcher
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.setSafeClick

/**
 * Type 0 edits a share's permission, and any other value asks to confirm revoking the share.
 * The adapter's selectedData holds the share settings page (DeviceShareHost).
 */
class DeviceShareClickListener(
    @JvmField val presenter: MultiModeAdapter,
    @JvmField val deviceRef: ShareDeviceBean,
    @JvmField val type: Int
) : (View) -> Unit {


    /**
     * A non-null selectedData that is not a DeviceShareHost throws ClassCastException at the cast,
     * while null skips both branches.
     */
    override fun invoke(view: View) {

        when (type) {
            0 -> {
                (presenter.selectedData as DeviceShareHost?)?.let {
                    val device = deviceRef
                    it.fragment.apply {
                        Logger2.logError(logTag, device.toString())

                        val permission = device.permission
                        DeviceSharePermissionDialog.DialogBuilder(hostContext)
                            .apply {
                                dialog.shareId = device.id
                                dialog.selectedPermission = permission
                                // All boxes are cleared first, so exactly one is checked for
                                // permission 1, 2 or 3 and none for any other value; for example,
                                // permission 2 checks only operateCheckBox.
                                dialog.manageCheckBox.isChecked = false
                                dialog.operateCheckBox.isChecked = false
                                dialog.viewCheckBox.isChecked = false

                                when (permission) {
                                    1 -> dialog.manageCheckBox.isChecked = true
                                    2 -> dialog.operateCheckBox.isChecked = true
                                    3 -> dialog.viewCheckBox.isChecked = true
                                 }

                                // Here this is the dialog builder, so the dispatch receives the
                                // builder together with a device dispatcher built on the same
                                // fragment.
                                dialog.confirmButton.setSafeClick(
                                    LambdaDispatch(
                                        11,
                                        this,
                                        DeviceActionDispatcher(
                                            it.fragment,
                                            9
                                        )
                                    )
                                )
                            }.dialog.show()
                    }
                }
            }

            else -> {
                (presenter.selectedData as DeviceShareHost?)?.let {
                    val device = deviceRef
                    it.fragment.apply {
                        // In this branch this is the host fragment, which the dispatcher receives
                        // along with the device being revoked; create(false) builds the dialog
                        // before show.
                        HintDialog.DialogBuilder(hostContext)
                            .setMessage(LocaleText.getText(StringKey.DEVICE_REVOKE_SHARE_HINT))
                            .setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), ActionDispatcher(20, this, device))
                            .create(false)
                            .show()
                    }
                }
            }
        }
    }
}
