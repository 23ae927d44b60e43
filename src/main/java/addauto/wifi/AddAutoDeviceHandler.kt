/*
 * Queues auto-discovered devices for adding and reports add failures to the user, working on the
 * state held by an AddAutoMainFragment. addDevice puts a device's list position on the fragment's
 * addQueue, marks its row ADDING through deviceAdapter and calls startNextAdd. A sub-device that
 * some listed device can parent is not queued here; it opens a choice dialog instead.
 * showAddFailure builds a title from an error code, fills the device's errorMsg from localized or
 * English text tables, and shows one confirm dialog through the fragment's shared waitDialog slot.
 */
package addauto.wifi

import app.dispatch5.ParamVerUpdateHandler
import app.ui.adapter.AddAutoState
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.RegionConfig
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.lorrotor.ralnolix.ui.widget.dialog.BleDeviceAddTypeDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import org.json.JSONException

/**
 * Every member reads or writes the given fragment's addQueue, devices, deviceAdapter or
 * waitDialog, so both methods must run while that fragment's lists are populated.
 */
class AddAutoDeviceHandler(val fragment: AddAutoMainFragment) {
    /**
     * The position indexes fragment.devices, so it must be in range; the same index is what gets
     * queued and passed to the adapter.
     */
    fun addDevice(position: Int) {
        val queue = fragment.addQueue
        val mainDevice = fragment.devices[position]
        // Gateways and direct gateways are queued on every call, even if already queued, and never
        // get the parent choice dialog.
        if (mainDevice.isGateWay) {
            queue.add(position)
            fragment.deviceAdapter.updateState(mainDevice, position, AddAutoState.ADDING)
            fragment.startNextAdd()
            return
        }
        if (mainDevice.isDirectGateWay) {
            queue.add(position)
            fragment.deviceAdapter.updateState(mainDevice, position, AddAutoState.ADDING)
            fragment.startNextAdd()
            return
        }
        // An already queued position skips the parent lookup and only has its row marked ADDING
        // again before startNextAdd runs.
        if (!queue.contains(position)) {
            // Devices that can take this sub-device as a child
            val availableParents = ArrayList<MainDevice>()
            val modelUtils = GlobalModelCache
            // A missing modCode is looked up as 0; when no model is found, the filter below
            // accepts nothing, so the device is queued like any other.
            val model = modelUtils.findAndBindModelCode(mainDevice.bleDeviceInfo.modCode ?: 0)
            Business.deviceList
                .filterTo(availableParents) { model != null && modelUtils.canAddChild(it, model) }
            // With at least one candidate parent, nothing is queued or marked;
            // ParamVerUpdateHandler receives the device, position, parents and model, and the
            // method returns.
            if (availableParents.isNotEmpty()) {
                val dialog = BleDeviceAddTypeDialog.DialogBuilder(fragment.getHostContext())
                dialog.setListeners(
                        ParamVerUpdateHandler(
                                mainDevice,
                                fragment,
                                position,
                                availableParents,
                                model,
                                7,
                        ),
                )
                dialog.dialog.show()
                return
            }
            queue.add(position)
        }
        fragment.deviceAdapter.updateState(mainDevice, position, AddAutoState.ADDING)
        fragment.startNextAdd()
    }

    /**
     * Only errorCode and errorDetail choose the texts; errorMsg already set on the device is kept
     * and shown unchanged.
     */
    fun showAddFailure(
            index: Int,
            errorCode: Int?,
            errorDetail: Int,
    ) {
        val mainDevice = fragment.devices[index]
        // Code 4 gives the weak-signal title, 5 the timeout title, and null or any other code the
        // generic failure title.
        val title: String =
                if (errorCode == null || errorCode != 4) {
                    if (errorCode == null || errorCode != 5) {
                        LocaleText.getText(StringKey.AUTO_PAIRING_ADD_FAIL)
                    } else {
                        LocaleText.getText(StringKey.AUTO_PAIRING_ADD_TIMEOUT)
                    }
                } else {
                    LocaleText.getText(StringKey.AUTO_PAIRING_FAIL_WEAK_SIGNAL)
                }

        // For example, code 5 with an empty errorMsg stores the timeout hint, so the detail lookup
        // below is skipped; code 3 leaves it empty.
        if (mainDevice.errorMsg.length == 0) {
            mainDevice.errorMsg =
                    if (errorCode == null || errorCode != 4) {
                        if (errorCode == null || errorCode != 5) {
                            ""
                        } else {
                            LocaleText.getText(StringKey.AUTO_PAIRING_ADD_TIMEOUT_HINT)
                        }
                    } else {
                        LocaleText.getText(StringKey.AUTO_PAIRING_FAIL_WEAK_SIGNAL_HINT)
                    }
        }

        // Reached only when errorMsg is still empty, e.g. errorCode 3 with errorDetail 2 looks up
        // the key "wifi_device_connect_flag_2".
        if (mainDevice.errorMsg.length == 0) {
            var flagText = ""
            // Each table is tried in turn only while flagText is still empty: private regional,
            // regional, then the two English tables. A missing key is caught and at most logged.
            if (errorDetail == 1 || errorDetail == 2 || errorDetail == 3) {
                val privateGlobalText = RegionConfig.globalPrivateText
                if (privateGlobalText != null) {
                    try {
                        flagText = privateGlobalText.getString("wifi_device_connect_flag_$errorDetail")
                    } catch (_: JSONException) {
                    }
                }

                if (flagText.length == 0) {
                    val globalText = RegionConfig.globalText
                    if (globalText != null) {
                        try {
                            flagText = globalText.getString("wifi_device_connect_flag_$errorDetail")
                        } catch (_: JSONException) {
                            GatewayHelper.logErrorWithNumber("no such flag:", errorDetail, Logger2, "getAddDeviceConnectFlagText")
                        }
                    }
                }

                // Fall back to the English texts when the app language is not English
                if (flagText.length == 0 && Business.language != "en") {
                    val privateEnglishText = RegionConfig.englishPrivateText
                    if (privateEnglishText != null) {
                        try {
                            flagText = privateEnglishText.getString("wifi_device_connect_flag_$errorDetail")
                        } catch (_: JSONException) {
                        }
                    }
                }

                if (flagText.length == 0 && Business.language != "en") {
                    val englishText = RegionConfig.englishText
                    if (englishText != null) {
                        try {
                            flagText = englishText.getString("wifi_device_connect_flag_$errorDetail")
                        } catch (_: JSONException) {
                            GatewayHelper.logErrorWithNumber("no such flag:", errorDetail, Logger2, "getEnglishAddDeviceConnectFlagText")
                        }
                    } else {
                        Logger2.logError("getEnglishAddDeviceConnectFlagText", "englishTextJson is empty")
                    }
                }
            } else {
                // Any errorDetail other than 1, 2 or 3 gets the generic unknown-error text without
                // consulting the tables.
                flagText = LocaleText.getText(StringKey.UNKNOWN_ERROR)
            }

            // If every table lacks the key, errorMsg stays empty and the dialog shows only its
            // title.
            mainDevice.errorMsg = flagText
        }

        val waitDialog = fragment.waitDialog
        // While a wait dialog is showing, no failure dialog is opened, though errorMsg has already
        // been stored on the device.
        if (waitDialog == null || !waitDialog.isShowing) {
            fragment.waitDialog = null
            val dialogBuilder = DialogBuilder(fragment.getHostContext())
            dialogBuilder.setTitle(title)
            dialogBuilder.setMessage(mainDevice.errorMsg)
            dialogBuilder.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), AddAutoDialogCallback(fragment, 9))
            // The new dialog is kept in fragment.waitDialog, so a later failure call sees it as
            // showing and does not stack a second one.
            fragment.waitDialog = dialogBuilder.create(false)
            fragment.waitDialog?.show()
        }
    }
}
