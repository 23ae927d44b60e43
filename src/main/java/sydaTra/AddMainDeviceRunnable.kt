/*
 * Drives one found device through the main-device add screen in one of three modes picked by kind.
 * Kind 0 waits, then posts a kind-1 copy of itself to the UI thread if the fragment is still
 * active. Kind 1 looks the device up as a main device and, if filterIotId is still empty, claims
 * it and asks the presenter to add the device at the current home. Any other kind shows at most
 * one add prompt per iotId and appends the device to the fragment's list.
 */
package sydaTra

import app.plan.ActionHandler
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import app.device.FoundDevice
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.StringKey
import app.dialog.InfoDialog
import java.util.Locale

class AddMainDeviceRunnable(val fragment: AddMainDeviceFragment, d: FoundDevice, id: Int) : Runnable {
    val device: FoundDevice
    val kind: Int
    /**
     * Used by the kind-0 path, so the posted copy always runs kind 1.
     */
    constructor(d: FoundDevice, f: AddMainDeviceFragment): this(f, d, 1)

    init {
        this.device = d
        kind = id
    }

    override fun run() {
        when (kind) {
            0 -> {
                // Blocks the calling thread for 1500 ms before the active check, so a fragment
                // closed during the wait gets no follow-up.
                Thread.sleep(1500)
                if (fragment.isFragmentActive) {
                    val act = AppUtils.getBaseActivity(fragment)
                    if (act != null) {
                        act.runOnUiThread(AddMainDeviceRunnable(device, fragment))
                    }
                }
            }
            1 -> {
                val d = Business.getMainDeviceByIotId(device.iotId)
                if (d != null) {
                    // Check and claim happen in one synchronized block, so only the first device
                    // to find filterIotId still empty sets it and triggers the add; later devices
                    // skip.
                    synchronized(fragment.filterIotId) {
                        if (fragment.filterIotId == "") {
                            fragment.filterIotId = device.iotId
                            val presenter = fragment.getPresenter()
                            // Throws if Business.mHome is null; the home's hid is the location
                            // passed to the presenter.
                            val home = Business.mHome!!
                            val hid = home.hid
                            val name = d.name
                            presenter.addDeviceAtLocation(hid, name, device.iotId, device.modelName)
                        }
                    }
                }
            }
            else -> {
                var mac = ""
                val infoDialogList = fragment.dialogs
                val matching: ArrayList<Any> = ArrayList<Any>()
                for (o in infoDialogList) {
                    if ((o as InfoDialog).text == device.iotId) {
                        matching.add(o)
                    }
                }
                // Only ask once per device: skip the dialog if one with this device's tag already exists
                if (matching.isEmpty()) {
                    // Example: "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff", which has 12
                    // characters, so the suffix is "(ddeeff)"; a MAC of any other length gives no
                    // suffix.
                    val plainMac: String = device.mac.replace(":", "").lowercase(Locale.ENGLISH)
                    if (plainMac.length == 12) {
                        mac = "(" + plainMac.substring(6, 12) + ")"
                    }
                    // With model display "X1", a placeholder device shows "X1--(ddeeff)" and any
                    // other device shows "X1-(ddeeff)".
                    val modelSplitName: String = if (device.placeholder) "--" else "-"
                    val conCat: String = modelSplitName + mac
                    val cmodel = GlobalModelCache.findModelByModelName(device.modelName)
                    val modelDisplay = cmodel?.displayModel
                    // Falls back to the raw model name when the cache has no model or the display
                    // name is empty.
                    val deviceDisplay = if (modelDisplay != null && modelDisplay.length > 0) {
                        modelDisplay
                    } else {
                        device.modelName
                    }
                    val deviceName = deviceDisplay + conCat
                    val hint = LocaleText.getText(StringKey.ADD_DEVICE_HINT).replace("[device-name]", deviceName)
                    val db = DialogBuilder(fragment.getHostContext())
                    val dialog = db.dialog
                    db.setMessage(hint)
                    db.setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_ADD_DEVICE_TEXT),
                        ActionHandler(fragment, device, deviceDisplay, 5)
                    )
                    // The iotId tag is what the duplicate check above matches on.
                    dialog.text = device.iotId
                    dialog.sign = fragment.scanThread.counter
                    val d = db.create(false)
                    // The dialog is kept in the list even when it is not shown.
                    infoDialogList.add(d)
                    // Do not show the new dialog while another one in the list is confirmed
                    var confirmed = false
                    for (o in infoDialogList) {
                        if ((o as InfoDialog).confirmed) {
                            confirmed = true
                            break
                        }
                    }
                    if (!confirmed) {
                        d.show()
                    }
                }
                // Runs whether or not a dialog was created, so a repeat device is still appended
                // to the adapter.
                val dt = fragment.mAdapter
                dt.items.add(device)
                dt.notifyItemInserted(dt.items.size - 1)
                // A negative last index is clamped to 0.
                val last = fragment.devices.size - 1
                var position = 0
                if (last >= 0) {
                    position = last
                }
                fragment.rvDevice.smoothScrollToPosition(position)
            }
        }
    }
}
