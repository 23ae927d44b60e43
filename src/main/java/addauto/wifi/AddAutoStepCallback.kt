/*
 * Runs one step of putting a single BLE device, at a fixed list position, onto WiFi, picked by
 * mode. Mode 0 clears the stored credentials and opens AddAutoWifiFragment with the position,
 * device and WiFi list. Mode 1 copies the fragment's credentials onto the device, asks the BLE
 * connection to reconnect with them, marks the row ADDING40 and restarts wifiTimer. Other modes
 * record errorCode 5, mark ADD_FAIL, release the connection and call startNextAdd.
 */
package addauto.wifi

import android.content.Context
import android.os.Bundle
import app.dialog.InfoDialog
import app.ui.adapter.AddAutoState
import app.util2.TimedPoller
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import app.ble.BleDeviceController
import app.ble.BleDatumCode

class AddAutoStepCallback(
    private val device: BleAutoDeviceBean,
    private val fragment: AddAutoMainFragment,
    private val position: Int,
    private val mode: Int = 0
) : Function1<Any?, Unit> {

    override fun invoke(window: Any?) {
        when (mode) {
            0 -> {
                window as InfoDialog
                // Mode 1 later reads the credentials back from these fields.
                fragment.wifiSsid = ""
                fragment.wifiPwd = ""
                val args = Bundle()
                args.putInt("position", position)
                args.putParcelable("data", device)
                args.putParcelableArrayList("wifi_list", fragment.wifiList)
                val wifiFragment = AddAutoWifiFragment()
                wifiFragment.arguments = args
                fragment.startFragment(wifiFragment)
            }

            1 -> {
                window as InfoDialog
                device.wifiSsid = fragment.wifiSsid
                device.wifiPwd = fragment.wifiPwd
                var ssid = device.wifiSsid
                if (ssid.isEmpty()) {
                    device.wifiSsid = fragment.wifiSsid
                    ssid = fragment.wifiSsid
                }
                var password = device.wifiPwd
                if (password.isEmpty()) {
                    device.wifiPwd = fragment.wifiPwd
                    password = fragment.wifiPwd
                }
                // The password comes before the SSID here, followed by fixed address strings and
                // zero.
                val packet = BleDatumCode(
                    password,
                    ssid,
                    "0:0:0:0:0:0",
                    "0.0.0.0",
                    0
                )
                fragment.bleConnection?.reconnectAutoDevice(packet, device)
                fragment.deviceAdapter.updateState(device, position, AddAutoState.ADDING40)
                // An earlier poller is interrupted and dropped first, so wifiTimer refers only to
                // the newest one.
                val timer = fragment.wifiTimer
                if (timer != null) {
                    timer.interrupt()
                    fragment.wifiTimer = null
                }
                val poller = TimedPoller(
                    120000L,
                    500L,
                    null,
                    AddAutoTimerCallback(fragment, device, position)
                )
                fragment.wifiTimer = poller
                poller.start()
            }

            else -> {
                window as Context
                device.errorCode = 5
                fragment.deviceAdapter.updateState(device, position, AddAutoState.ADD_FAIL)
                fragment.bleConnection?.let { BleDeviceController.release(it) }
                fragment.bleConnection = null
                // With selectedPosition cleared, AddAutoDialogCallback modes 0 and 1 treat no add
                // as in progress.
                fragment.selectedPosition = null
                fragment.startNextAdd()
            }
        }
    }
}
