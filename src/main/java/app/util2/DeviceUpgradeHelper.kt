/*
 * Checks for and starts firmware upgrades for main devices and sub devices through the Ralnolix
 * service. It also keeps a JSON list, in a preference, of versions the user chose to ignore. Each
 * request method builds a service with the current Business.mToken and picks an API variant. It
 * then subscribes EventConsumer wrappers around result and error handlers, most of which receive
 * this helper. Main devices that ProductModels.matchesModelOrCode accepts get an extra ignore
 * type, read from their model's data point 33. showUpgradeDialog will not build a new prompt while
 * the one held in dialog is still showing.
 */
package app.util2

import androidx.appcompat.app.AppCompatActivity
import app.callback.Callback2
import app.database.DeviceTaskFunction
import app.device2.ProductModels
import app.dialog.InfoDialog
import app.dispatch.LambdaDispatch
import views.setClickListener
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DeviceUpgradeHelper {
    val tag = this::class.java.simpleName
    /**
     * Preference keyed ble_device_ignore_ver with an empty default; ignoreStr delegates every read
     * and write to it.
     */
    private val ignoreStore = Preference("ble_device_ignore_ver", "")
    private var ignoreStr by ignoreStore

    /** The stored ignore list as JSON: main devices under type 0 by mid, sub devices under type 1 by sid. */
    fun getSubDeviceIgnoreJson(): String = ignoreStr

    /** Records [version] as ignored for [id] and [type], replacing an earlier entry for the same pair. */
    fun saveIgnoredVersion(id: String, type: Int, version: String) {
        // An empty store skips parsing, and a null Gson result also falls back to a new list.
        val data = (if (ignoreStr.isEmpty()) null else Gson().fromJson<ArrayList<DeviceIgnoreVer>>(ignoreStr, object : TypeToken<ArrayList<DeviceIgnoreVer>>() {}.type)) ?: ArrayList()
        // Matching on both id and type keeps a main device and a sub device with the same id
        // apart.
        val entry = data.find { it.id == id && it.type == type }
        if (entry != null) entry.version = version else data.add(DeviceIgnoreVer(id, type, version))
        // The whole list is written back, so saving ("A", 0, "1.2") and then ("A", 0, "1.3")
        // leaves one entry with 1.3.
        ignoreStr = Gson().toJson(data)
    }

    /**
     * Returns the ignored version for a main device (type 0 only) with this id, or an empty string
     * when nothing is stored or nothing matches.
     */
    fun getIgnoredVersion(deviceId: String): String {
        var retVersion = ""
        if (ignoreStr.isNotEmpty()) {
            val data = Gson().fromJson(ignoreStr, object : TypeToken<ArrayList<DeviceIgnoreVer>>() {}.type) as ArrayList<DeviceIgnoreVer>?
            retVersion = data?.find { it.id == deviceId && it.type == 0 }?.version.orEmpty()

        }
        return retVersion
    }

    /**
     * Index 0 checks main device mid; any other index looks up a sub device of mid and checks that
     * instead.
     */
    fun requestUpgrade(mid: String, index: Int, mContext: AppCompatActivity, callback: Callback2) {
        val ralnolixService = ServiceGenerator.createRalnolixService(Business.mToken)
        if (index == 0) {
            val mainDevice = Business.getMainDevice(mid)
            // Devices that are unknown or unmatched use the plain query, and the result handler
            // gets mode 1. Matched devices send an ignore type, and the handler gets 0.
            if (mainDevice == null || !ProductModels.matchesModelOrCode(mainDevice.pcode, mainDevice.modelCode)) {
                val request = ralnolixService.getDeviceSoftUpdate(mid)
                request.configuration().subscribe(EventConsumer(13, SoftUpdateCheckCallback(this, mid, index, mContext, callback, 1)), EventConsumer(14, ErrorHandler(this, 6)))
            } else {
                val ignoreType = getDefaultIgnoreType(mainDevice.modelCode)
                val request = ralnolixService.getDeviceSoftUpdate(mid, ignoreType)
                request.configuration().subscribe(EventConsumer(11, SoftUpdateCheckCallback(this, mid, index, mContext, callback, 0)), EventConsumer(12, ErrorHandler(this, 5)))
            }
        } else {
            // When no sub device is found, the method returns without calling callback.
            val subDevice = Business.getSubDevice(mid, index) ?: return
            // Sub devices are queried by their own sid, not by mid.
            val request = ralnolixService.getSubDeviceSoftUpdate(subDevice.sid)
            request.configuration().subscribe(
                EventConsumer(1, SubDeviceUpdateCallback(this, subDevice, mid, index, mContext, callback)),
                EventConsumer(9, ErrorHandler(this, 1))
            )
        }
    }

    /** The callback gets the user's choice from the upgrade prompt: 1 to open the firmware page, 0 otherwise. */
    fun requestUpdateInfo(mid: String, mContext: AppCompatActivity, func: (Int) -> Unit) {
        // A fresh service is built on every call, so it uses whatever token is current.
        val ralnolixService = ServiceGenerator.createRalnolixService(Business.mToken)
        val request = ralnolixService.getDeviceSoftUpdate(mid)
        request.configuration().subscribe(
            EventConsumer(2, DeviceTaskFunction(this, mid, mContext, ralnolixService, func, 6)),
            EventConsumer(3, ErrorHandler(this, 0))
        )
    }

    /**
     * Same as requestUpdateInfo.
     */
    fun checkFirmware(mid: String, mContext: AppCompatActivity, func: (Int) -> Unit) = requestUpdateInfo(mid, mContext, func)

    /**
     * Uses the same matched/unmatched split as requestUpgrade; type is passed straight to
     * doDeviceSoftUpdate, and on success DialogDismisser gets infoDialog and callback.
     */
    fun performUpgrade(mid: String, type: Int, infoDialog: InfoDialog, callback: Callback2) {
        val ralnolixService = ServiceGenerator.createRalnolixService(Business.mToken)
        val mainDevice = Business.getMainDevice(mid)
        if (mainDevice == null || !ProductModels.matchesModelOrCode(mainDevice.pcode, mainDevice.modelCode)) {
            val request = ralnolixService.doDeviceSoftUpdate(mid, type)
            request.configuration().subscribe(
                EventConsumer(8, DialogDismisser(callback, infoDialog, 1)),
                EventConsumer(10, ErrorHandler(this, 4))
            )
        } else {
            val ignoreType = getDefaultIgnoreType(mainDevice.modelCode)
            val request = ralnolixService.doDeviceSoftUpdate(mid, type, ignoreType)
            request.configuration().subscribe(
                EventConsumer(6, DialogDismisser(callback, infoDialog, 0)),
                EventConsumer(7, ErrorHandler(this, 3))
            )
        }
    }

    /**
     * The last prompt created; it gates showUpgradeDialog so that repeated calls do nothing while
     * it is showing.
     */
    var dialog: InfoDialog? = null
    fun showUpgradeDialog(
        mid: String,
        index: Int,
        activity: AppCompatActivity,
        mode: Int,
        version: String,
        callback: Callback2
    ) {
        if (dialog == null || dialog?.isShowing == false) {
            // Mode 2 gets the exit-upgrade button and the remind hint; every other mode gets the
            // ignore button and the ignore hint.
            val button = if (mode == 2)
                LocaleText.getText(StringKey.BUTTON_EXIT_UPGRADE)
            else
                LocaleText.getText(StringKey.BUTTON_IGNORE)
            val message = if (mode == 2)
                LocaleText.getText(StringKey.DEVICE_UPGRADE_REMIND_HINT)
            else
                LocaleText.getText(StringKey.DEVICE_UPGRADE_REMIND_IGNORE_HINT)

            val builder = DialogBuilder(activity)
            builder.setMessage(message)
            builder.setButton(
                button,
                IgnoreClickListener(mode, activity, index, this, mid, version)
            )
            val confirmText = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
            val confirmListener = UpgradeConfirmListener(index, this, mid, callback, mode)
            // The confirm button is set on builder.dialog before create(false) is called.
            val createDialog = builder.dialog
            createDialog.confirmButton.text = confirmText
            createDialog.confirmButton.setClickListener(LambdaDispatch(16,builder,confirmListener))
            // Back presses and outside touches cannot close the prompt, so the user must press one
            // of its two buttons.
            createDialog.setCancelable(false)
            createDialog.setCanceledOnTouchOutside(false)
            dialog = builder.create(false)
            dialog?.show()
        }
    }

    companion object {
        // Default value of data point 33 (type 0, port 0) in the device model, or 0
        fun getDefaultIgnoreType(integer: Int?): Int {
            var type = 0
            // A null model code or one with no cached model returns 0.
            val modelCode = GlobalModelCache.utils.findAndBindModelCode(integer ?: return 0) ?: return 0
            modelCode.dpList
                ?.filter { it.dpType == 0 && 33 == it.dpCode && it.dpPort == 0 }
                ?.forEach { if (!it.specs.defaultValue.isNullOrEmpty()) type = it.specs.defaultValue.toInt() }
            return type
        }
    }
}
