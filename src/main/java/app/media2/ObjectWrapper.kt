/*
 * Adapts one target object to several listener interfaces (input completion, BLE events, panel
 * selection and slider callbacks). Each callback casts target to the fragment type it expects, so
 * a callback whose type does not match target fails with a cast exception. The BLE callbacks drive
 * the add-device flow of AddAutoMainFragment. They use selectedPosition to find the
 * BleAutoDeviceBean, update it, and then schedule AddAutoTask runnables on the UI thread, send BLE
 * commands, or post an EventMsg on the default EventBus. The other slider callbacks and onMessage
 * do nothing.
 */
package app.media2

import android.os.Bundle


import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.bean.BleDevice
import com.lorrotor.ralnolix.bean.DevicePanel
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.WIFIBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.account.BindAccountRetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.lorrotor.ralnolix.ui.fragment.device.AlarmSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCC018FRF.HCC018FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import com.qmuiteam.qmui.widget.QMUISlider

import addauto.wifi.AddAutoLocationTask
import addauto.wifi.AddAutoTask
import app.ble.BleEventListener
import app.device.FoundDevice
import app.device3.AccountVerifyPresenter
import app.ui.adapter.PanelListener
import app.util2.AppUtils
import app.util2.Logger2
import app.input.InputCompleteListener

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset


class ObjectWrapper private constructor(val type: Int, val target: Any?) :
    InputCompleteListener, BleEventListener,
    PanelListener, QMUISlider.Callback {
    /**
     * Takes target first and forwards it to the private constructor, which takes type first.
     */
    constructor(target: Any?, type: Int) : this(type, target)

    override fun onInputIncomplete() {}

    /**
     * Writes the new name into parameter slot 1 of the settings fragment.
     */
    override fun onNameChanged(param: String) {
        val fragment = target as HCC018FRFSettingsFragment
        fragment.updateParamAt(1, param)
    }

    /**
     * Builds the arguments for HCC018FRFDeviceSelectFragment and opens it on top of the settings
     * fragment. subDevice must be non-null, or the !! throws.
     */
    override fun onPanelSelected(position: Int, panel: DevicePanel?) {
        val fragment = target as HCC018FRFSettingsFragment
        val bundle = Bundle()
        bundle.putString("MID", fragment.mainDeviceId)
        bundle.putString("device_id", fragment.subDevice!!.did)
        bundle.putInt("type", 0)
        // When panel is null, addr and port are left out of the bundle, so the receiving fragment
        // reads its own defaults for them.
        if (null != panel) {
            bundle.putInt("addr", panel.addr)
            bundle.putInt("port", panel.port)
        }
        bundle.putInt("position", position)
        bundle.putString("param", fragment.controllerParam)
        val subFragment = HCC018FRFDeviceSelectFragment()
        subFragment.arguments = bundle
        fragment.startFragment(subFragment)
    }

    override fun onStartMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    override fun onStopMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    override fun onTouchDown(slider: QMUISlider?, progress: Int, tickCount: Int, hitThumb: Boolean) {}

    /**
     * verifyToken holds the last code submitted. Entering the same code again does not start a
     * second verifyCode request, and the token is updated on every call.
     */
    override fun onInputComplete() {
        val fragment = target as BindAccountRetrieveVerifyCodeFragment

        if (fragment.verifyToken != fragment.codeView.editContent) {
            val presenter = fragment.presenter as AccountVerifyPresenter
            fragment.verifyTask = presenter.verifyCode(1, fragment.codeView.editContent, fragment.account)
        }
        fragment.verifyToken = fragment.codeView.editContent
    }

    override fun onProgressChange(slider: QMUISlider?, progress: Int, tickCount: Int, fromUser: Boolean) {
        val fragment = target as StartWateringHumidityFragment

        // Caps the threshold at 99 with no lower bound here: progress 120 gives 99, and 40 stays
        // 40.
        fragment.humidityThreshold = if (progress > 99) 99 else progress
        fragment.refreshUi()
    }

    override fun onTouchUp(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    override fun onLongTouch(slider: QMUISlider?, progress: Int, tickCount: Int) {}

    /**
     * Not an interface override, so it has to be called directly. It updates the temporary alarm
     * and then redraws the time in 12- or 24-hour form, following is12Hour.
     */
    fun onTimeSelected(hour: Int, minute: Int) {
        val fragment = target as AlarmSettingsFragment

        fragment.tempAlarm.hour = hour
        fragment.tempAlarm.minute = minute
        fragment.tvTime.text = fragment.tempAlarm.getStartTime(fragment.is12Hour)
    }

    /**
     * Records the connection state on the selected bean. When nothing is selected, that step is
     * skipped, but the disconnect below still runs.
     */
    override fun onConnectStateChanged(device: BleDevice, bluetoothState: Int) {
        val fragment = target as AddAutoMainFragment

        Logger2.logError(
            fragment.logTag,
            "addNowPosition: ${fragment.selectedPosition}, list size: ${fragment.wifiList.size}"
        )
        fragment.selectedPosition?.let { index ->
            val autoDevice = fragment.devices[index] as BleAutoDeviceBean
            autoDevice.connectFlag = bluetoothState
            if (bluetoothState == 3) {
                AppUtils.getBaseActivity(fragment)?.runOnUiThread(
                    AddAutoTask(fragment, autoDevice, 7)
                )
            }
        }

        // Runs for every reported state, including after state 3 schedules task 7.
        fragment.bleConnection?.disconnectDevice(device)
    }

    /**
     * Merges the reported list into fragment.wifiList by ssid, where strength -0x80 (-128) means
     * drop the entry. Example: existing [A(-50)] and report [A(-128), B(-60)] give [B]: A is
     * removed and B is added.
     */
    override fun onWifiListReported(list: ArrayList<WIFIBean>) {
        val fragment = target as AddAutoMainFragment

        val wifiList = fragment.wifiList
        Logger2.logError(fragment.logTag, "onDeviceWIFIReport, list size: ${wifiList.size}")
        list.forEach { wifiBean ->
            var find = false
            for (i in wifiList.indices) {
                if (wifiList[i].ssid == wifiBean.ssid) {
                    find = true

                    if (wifiBean.strength == -0x80) { // remove
                        wifiList.removeAt(i)
                    } else { // update
                        val bean = wifiList[i]
                        bean.strength = wifiBean.strength
                        wifiList[i] = bean
                    }
                    // Stops the scan after the first ssid match, so indices are not read again
                    // after removeAt has shifted the list.
                    break
                }
            }
            // An unknown ssid that is reported with -0x80 is ignored rather than added.
            if (!find && wifiBean.strength != -0x80) {
                wifiList.add(wifiBean)
            }
        }

        Logger2.logError(
            fragment.logTag,
            "addNowPosition: ${fragment.selectedPosition}, list size: ${wifiList.size}"
        )
        // The event is posted only when a device is selected. It carries the bean and the
        // fragment's own wifiList object.
        fragment.selectedPosition?.let { index ->
            val autoDevice = fragment.devices[index] as BleAutoDeviceBean
            val eventMsg: EventMsg =
                com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("AddAutoWifiFragment")
            eventMsg.action = Action.UPDATE_DEVICE_REPORT_WIFI
            eventMsg.data1 = autoDevice
            eventMsg.data2 = wifiList
            org.greenrobot.eventbus.EventBus.getDefault().post(eventMsg)
        }
    }

    /**
     * Needs selectedPosition to be set, or the !! throws. It sets errorCode 8 and schedules task 6
     * before the home check runs.
     */
    override fun onDeviceFound(deviceInfo2: FoundDevice) {
        val fragment = target as AddAutoMainFragment

        fragment.hideLoading()
        val autoDevice = fragment.devices[fragment.selectedPosition!!] as BleAutoDeviceBean
        autoDevice.errorCode = 8
        AppUtils.getBaseActivity(fragment)?.runOnUiThread(AddAutoTask(fragment, autoDevice, 6))

        Logger2.logError(fragment.logTag, "findDeviceSuc")

        // True only when a home is set and a device in Business.deviceList has the same iotId. A
        // match sends mode 1, and anything else sends mode 0.
        var isHomeDevice = false
        if (null != Business.mHome) {
            val deviceList: ArrayList<MainDevice> = Business.deviceList
            Logger2.logError(fragment.logTag, "deviceList:${deviceList.size}")
            if (deviceList.isNotEmpty()) {
                deviceList.forEach {
                    if (it.iotId == deviceInfo2.iotId) {
                        isHomeDevice = true
                    }
                }
            }
        }
        fragment.bleConnection?.sendModeCommand(if (isHomeDevice) 1 else 0, deviceInfo2.bleMac)
        // Location lookup runs on a new background thread, not the UI thread.
        Thread(AddAutoLocationTask(fragment, deviceInfo2)).start()
    }

    /**
     * Sends "host:port" to the device in a frame: byte 19, then one length byte, then the UTF-8
     * bytes. Example: "h:80" is 4 bytes, which gives the 6-byte frame [19, 4, 'h', ':', '8', '0'].
     */
    override fun onDeviceConnected(device: BleDevice) {
        val fragment = target as AddAutoMainFragment

        var tmp = Business.HOST_NAME + ":" + Business.HOST_PORT
        var tmpByte: ByteArray? = try {
            tmp.toByteArray(charset = Charset.forName("UTF-8"))
        } catch (exception: UnsupportedEncodingException) {
            throw IllegalArgumentException("the charset is invalid")
        }

        val bytes = ByteArray(tmpByte!!.size + 2)
        bytes[0] = 19
        // toByte keeps only the low 8 bits of the length.
        bytes[1] = tmpByte.size.toByte()
        for (j in tmpByte.indices) {
            bytes[j + 2] = tmpByte[j]
        }
        fragment.bleConnection?.sendCommand(bytes, device)

        // Task 5 is scheduled only after the command has been handed to bleConnection, and it
        // needs selectedPosition to be set.
        val autoDevice = fragment.devices[fragment.selectedPosition!!] as BleAutoDeviceBean
        AppUtils.getBaseActivity(fragment)?.runOnUiThread(
            AddAutoTask(fragment, autoDevice, 5))
    }

    override fun onMessage(message: String?) {}

}
