/*
 * Finishes one step of an automatic device-add run. The integer given at construction picks a
 * branch, and that branch casts the incoming result to the type it expects: an Optional response
 * or a Throwable. Success branches update the shared Business device cache and home, post an
 * EventMsg so the home screen refreshes, and mark the selected row of the AddAutoMainFragment.
 * Failure branches turn the error into a display message and mark the row as failed. Branches 1, 2
 * and 3 then call startNextAdd, so rows are worked through one at a time by way of
 * selectedPosition.
 */
package app.device3

import android.os.Handler
import android.os.Looper
import app.support.AppUtils
import app.text.UiHelpers
import app.ui.adapter.AddAutoState
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.AddMainDeviceResponse
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment

// Result handler of the add-auto presenter; [case] selects which request it finishes.
class AddAutoDeviceCallback(
    val presenter: AddAutoDevicePresenter,
    val case: Int
) : (Any) -> Unit {

    /**
     * The cast of o depends on case: 0 and 2 expect an Optional and every other value a Throwable,
     * so a result of the wrong type throws ClassCastException.
     */
    override fun invoke(o: Any) {
        when (case) {
            0 -> {
                // includeNull is only logged; this branch reads nothing else from the response.
                val includeNull = (o as Optional<*>).includeNull as ParamVerResponse?
                Logger2.log(presenter.tag, "transferSubDevice \u6dfb\u52a0\u6210\u529f, $includeNull")
                val fragment = presenter.view as AddAutoMainFragment?
                if (fragment != null) {
                    val bean = fragment.devices[fragment.selectedPosition!!]
                    bean.errorCode = 10
                    bean.waitReportWater = false
                }
                // The message has target HomeFragment and action UPDATE_HOME, the same fallback
                // branch 2 posts when the home versions do not line up.
                val msg = EventMsg()
                msg.target = "HomeFragment"
                UiHelpers.setActionAndPost(msg, Action.UPDATE_HOME, msg)
            }
            1 -> {
                val tag = presenter.tag
                val error = o as Throwable
                val displayMessage: String
                // An ApiException supplies its own displayMessage; any other Throwable is logged
                // in full and replaced by the localized unknown-error text.
                if (error is ApiException) {
                    Logger2.log(tag, "\u6dfb\u52a0\u5931\u8d25\uff1a " + error.displayMessage)
                    displayMessage = error.displayMessage
                } else {
                    Logger2.log(tag, error.toString())
                    displayMessage = LocaleText.getText(StringKey.UNKNOWN_ERROR)
                }
                val fragment = presenter.view as AddAutoMainFragment?
                if (fragment != null) {
                    val position = fragment.selectedPosition
                    // With no selected row nothing is marked and startNextAdd is not called, so
                    // the run does not move on.
                    if (position != null) {
                        val bean = fragment.devices[position]
                        bean.errorCode = 3
                        bean.errorMsg = displayMessage
                        fragment.deviceAdapter.updateState(bean, position, AddAutoState.ADD_FAIL)
                        // Cleared before startNextAdd, so the failed row is no longer the selected
                        // one when the next run begins.
                        fragment.selectedPosition = null
                        // Called at once, while branches 2 and 3 post it to the main looper with a
                        // 200 ms delay.
                        fragment.startNextAdd()
                    }
                }
            }
            2 -> {
                val optional = o as Optional<*>
                Logger2.log(presenter.tag, "\u6dfb\u52a0\u6210\u529f, $optional")
                val response = optional.get() as AddMainDeviceResponse

                // Drop every cached entry of this device before adding the new one
                var i = 0
                // i advances only when nothing was removed, because remove shifts the next element
                // into slot i; for example [A, B, B2] where B and B2 share the response's iotId
                // ends as [A], and the new device is then appended.
                while (i < Business.deviceList.size) {
                    val device = Business.deviceList[i]
                    if (device.iotId == response.device.iotId) {
                        Business.deviceList.remove(device)
                        continue
                    }
                    i++
                }
                // The new entry goes at the end, so the device's place in the list can differ from
                // where the old entry was.
                Business.deviceList.add(response.device)
                // The device list is saved under the home's hid and then the home itself; both
                // saves are skipped when mHome is null, but setSubInfo still runs.
                Business.mHome?.let { AppUtils.saveDevicesForHome(it.hid, Business.deviceList) }
                Business.mHome?.let { AppUtils.saveHome(it) }
                Business.setSubInfo()

                val home = Business.mHome
                val msg: EventMsg
                val action: Action
                // A gap of exactly one version, such as local 7 and response 8, only advances the
                // stored version and posts UPDATE_HOME_FRAGMENT in multi mode; any other gap, or
                // no current home, posts UPDATE_HOME for HomeFragment.
                if (home != null && response.homeVersion - 1L == home.homeVersion) {
                    Business.updateCurrentHomeParamVer(response.homeVersion)
                    msg = EventMsg()
                    msg.mode = "multi"
                    action = Action.UPDATE_HOME_FRAGMENT
                } else {
                    msg = EventMsg()
                    msg.target = "HomeFragment"
                    action = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(msg, action, msg)

                val fragment = presenter.view as AddAutoMainFragment?
                if (fragment != null) {
                    val mid = response.device.mid
                    val position = fragment.selectedPosition
                    if (position != null) {
                        val bean = fragment.devices[position]
                        // The row takes the mid the server returned and its addr is reset to 0
                        // before it is shown as added.
                        bean.mid = mid
                        bean.addr = 0
                        bean.errorCode = 1
                        fragment.deviceAdapter.updateState(bean, position, AddAutoState.ADD_SUC)
                        // The password is written through the Preference delegate under a key
                        // built from the SSID, and only when it is non-empty, so an empty password
                        // leaves any saved value in place.
                        if (bean.wifiPwd.length > 0) {
                            var savedPwd by Preference("wifi_${bean.wifiSsid}", "")
                            savedPwd = bean.wifiPwd
                        }
                        // SSID and password are copied to the fragment even when the password is
                        // empty.
                        fragment.wifiSsid = bean.wifiSsid
                        fragment.wifiPwd = bean.wifiPwd
                        // Sent to the row's Bluetooth address with the current home id, or an
                        // empty string when no home is set; skipped when bleConnection is null.
                        fragment.bleConnection?.sendPayload(
                            0,
                            Business.mHome?.hid ?: "",
                            bean.bleDeviceInfo.bleDevice.bluetoothDevice.address
                        )
                        // Posted to the main looper 200 ms later, so startNextAdd runs on the main
                        // thread after this callback returns.
                        Handler(Looper.getMainLooper()).postDelayed({ fragment.startNextAdd() }, 200L)
                    }
                }
            }
            3 -> {
                val tag = presenter.tag
                val error = o as Throwable
                val displayMessage: String
                if (error is ApiException) {
                    Logger2.log(tag, "\u6dfb\u52a0\u5931\u8d25\uff1a " + error.displayMessage)
                    displayMessage = error.displayMessage
                } else {
                    Logger2.log(tag, error.toString())
                    displayMessage = LocaleText.getText(StringKey.UNKNOWN_ERROR)
                }
                // Row and message handling match branch 1, but this branch also sends a payload
                // over BLE with an empty home id and moves on after a delay.
                val fragment = presenter.view as AddAutoMainFragment?
                if (fragment != null) {
                    val position = fragment.selectedPosition
                    if (position != null) {
                        val bean = fragment.devices[position]
                        bean.errorCode = 3
                        bean.errorMsg = displayMessage
                        fragment.deviceAdapter.updateState(bean, position, AddAutoState.ADD_FAIL)
                        fragment.bleConnection?.sendPayload(
                            1,
                            "",
                            bean.bleDeviceInfo.bleDevice.bluetoothDevice.address
                        )
                        Handler(Looper.getMainLooper()).postDelayed({ fragment.startNextAdd() }, 200L)
                    }
                }
            }
            else -> {
                // Any other case is a plain error path: it hides loading and shows a message,
                // without touching rows, the device cache or the run.
                val error = o as Throwable
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                if (error is ApiException) {
                    (presenter.view as BaseMvpFragment<*>?)?.showErrorMessage(error.displayMessage)
                } else {
                    Logger2.log(presenter.tag, error.toString())
                    (presenter.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
        }
    }
}
