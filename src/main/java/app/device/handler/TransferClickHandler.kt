/*
 * A click and dialog callback whose action code picks the branch. Codes 0, 2 and 3 handle view
 * clicks: each either acts at once or opens a hint dialog. That dialog's button is a new handler
 * with a follow-up code: 0 leads to 6, 2 leads to 7, and 3 leads to 5. The follow-up codes receive
 * the dialog and close the page, save or exit, or start adding devices. Codes 1 and 4 also close
 * the page.
 */
package app.device.handler

import android.view.View
import app.dialog.InfoDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.fragment.device.TransferSubDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class TransferClickHandler(
    private val fragment: TransferSubDeviceFragment,
    private val action: Int
) : Function1<Any, Unit> {

    override fun invoke(value: Any) {
        when (action) {
            0 -> {
                // The cast throws if this code is given anything but a View. Codes 1 and 4 through
                // 7, and any others, expect an InfoDialog instead.
                value as View
                // While a device is being added, ask before leaving the page
                if (fragment.selectedIndex != null) {
                    val builder = HintDialog.DialogBuilder(fragment.requireContext())
                    builder.setMessage(LocaleText.getText(StringKey.TRANSFER_DEVICE_ADDING_EXIT_HINT))
                    builder.setConfirmButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        TransferClickHandler(fragment, 6)
                    )
                    builder.create(true).show()
                } else {
                    fragment.finishPage()
                }
            }

            1 -> {
                value as InfoDialog
                fragment.finishPage()
            }

            2 -> {
                value as View
                // This uses the same guard as code 0, but confirming runs code 7, which saves or
                // exits instead of closing the page.
                if (fragment.selectedIndex != null) {
                    val builder = HintDialog.DialogBuilder(fragment.requireContext())
                    builder.setMessage(LocaleText.getText(StringKey.TRANSFER_DEVICE_ADDING_EXIT_HINT))
                    builder.setConfirmButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        TransferClickHandler(fragment, 7)
                    )
                    builder.create(true).show()
                } else {
                    fragment.confirmSaveOrExit()
                }
            }

            3 -> {
                value as View
                if (fragment.deviceItems.size == 0) {
                    AppUtils.showToast(LocaleText.getText(StringKey.TRANSFER_DEVICE_NONE_DEVICE))
                } else {
                    val builder = HintDialog.DialogBuilder(fragment.requireContext())
                    builder.setMessage(LocaleText.getText(StringKey.MIGRATE_BT_DEVICE_HINT))
                    // Confirming runs code 5, which marks the waiting devices as adding.
                    builder.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        TransferClickHandler(fragment, 5)
                    )
                    builder.create(true).show()
                }
            }

            4 -> {
                value as InfoDialog
                fragment.finishPage()
            }

            5 -> {
                value as InfoDialog
                val list = fragment.deviceItems
                val addingIndexes = fragment.pendingIndexes
                val size = list.size
                // Mark every waiting device as adding and queue its position
                for (i in 0 until size) {
                    val item = list[i]
                    // The contains check skips positions already queued, so a device is never
                    // queued twice. For example, with items WAIT, ADDING, WAIT and an empty queue,
                    // the queue ends as [0, 2].
                    if (item.status == DeviceState.WAIT && !addingIndexes.contains(i)) {
                        item.status = DeviceState.ADDING
                        addingIndexes.add(i)
                        val adapter = fragment.deviceAdapter
                        adapter.items[i] = item
                        // This redraws the whole list once for each row that changed.
                        adapter.notifyDataSetChanged()
                    }
                }
                // This runs after the loop even when no row changed.
                fragment.connectNextDevice()
            }

            6 -> {
                value as InfoDialog
                fragment.finishPage()
            }

            7 -> {
                value as InfoDialog
                fragment.confirmSaveOrExit()
            }

            else -> {
                value as InfoDialog
                // Any code outside 0 to 7 dismisses and then cancels the BLE helper and drops the
                // reference. The ?. calls skip both steps when the helper is already null.
                fragment.bleHelper?.dismiss()
                fragment.bleHelper?.cancel()
                fragment.bleHelper = null
            }
        }
    }
}
