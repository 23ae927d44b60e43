/*
 * Serves as a click handler for the device fragment, and as a (View) -> Unit it can be passed
 * directly where a click lambda is expected. The navigation branches build a Bundle carrying the
 * device id as "MID" and the sub-device index as "addr", attach it to a new fragment and hand that
 * to startFragment. The mode branch first checks that the main device exists and is enabled and
 * that both panels report isTakeOn. It then shows loading, builds a JSON body and sends it through
 * the presenter's apiService. The RxJava result is delivered to two ResultConsumer instances
 * wrapping DeviceModeCallback.
 */
package app.dispatch

import android.os.Bundle
import android.view.View
import app.device3.DeviceModeCallback
import device.SocketPresenter
import app.device3.ResultConsumer
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

// index 0: back, 1: open settings, 2: open timer, otherwise: toggle the work mode
class DeviceModeClickAction(
    val fragment: HCS003FRFFragment,
    val index: Int,
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (index) {
            // Back navigation needs no device state, so it runs even when the gateway is disabled
            // or offline.
            0 -> fragment.navigateBack()
            1 -> {
                val bundle = Bundle()
                bundle.putString("MID", fragment.deviceId)
                bundle.putInt("addr", fragment.subDeviceIndex)
                val settings = HCS003FRFSettingsFragment()
                settings.arguments = bundle
                fragment.startFragment(settings)
            }
            2 -> {
                val device = fragment.mainDevice
                // With no main device the timer click does nothing at all, with no toast, because
                // the timer screen needs the device's iotId.
                if (device != null) {
                    val bundle = Bundle()
                    bundle.putString("MID", fragment.deviceId)
                    bundle.putInt("addr", fragment.subDeviceIndex)
                    bundle.putInt("port", 1)
                    bundle.putString("iot_id", device.iotId)
                    val timer = TimerFragment()
                    timer.arguments = bundle
                    fragment.startFragment(timer)
                }
            }
            else -> {
                // The run block shows the hint and returns from invoke, so nothing below runs
                // without a main device.
                val device = fragment.mainDevice ?: run {
                    AppUtils.showToast(LocaleText.get(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                // Only the exact value 1 counts as enabled; 0 or any other value is treated as
                // disabled.
                if (device.enabled != 1) {
                    AppUtils.showToast(LocaleText.get(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                val panel = fragment.mainDevicePanel
                // A null sub panel counts as offline because null?.isTakeOn != true is true, so
                // both panels must be present and taken on.
                if (panel == null || !panel.isTakeOn || fragment.subDevicePanel?.isTakeOn != true) {
                    AppUtils.showToast(LocaleText.get(StringKey.DEVICE_OFFLINE))
                    return
                }
                // mode toggled: current mode is 1 → request mode 0, else request mode 1
                val targetMode = if (fragment.subDevicePanel?.workMode == 1) 0 else 1
                // Unchecked cast: a presenter that is not a SocketPresenter throws
                // ClassCastException here.
                val presenter = fragment.presenter as SocketPresenter
                val mid = fragment.deviceId
                // read but not sent with the request
                val iotId = fragment.mainDevice?.iotId
                val addr = fragment.subDeviceIndex
                // The loading indicator is shown before the request is built, using a safe call
                // that skips it if the view is gone.
                presenter.view?.showLoading(true)
                // When Business has no main device for this mid, deviceName and productKey are
                // null, and org.json's put with a null value removes the key, so both fields are
                // left out of the body.
                val mainDevice = Business.getMainDevice(mid)
                val json = JSONObject()
                json.put("deviceName", mainDevice?.deviceName)
                json.put("productKey", mainDevice?.productKey)
                json.put("mid", mid)
                json.put("addr", addr)
                // Port is fixed at 1, matching the timer branch, and duration 0 with an empty
                // param sends a plain mode change.
                json.put("port", 1)
                json.put("mode", targetMode)
                json.put("duration", 0)
                json.put("param", "")
                val body = GatewayHelper.jsonRequestBody(
                    json,
                    "toString(...)",
                    RequestBody.Companion,
                    "application/json; charset=utf-8".toMediaTypeOrNull(),
                )
                val observable = presenter.apiService.setDeviceMode(body).configuration()
                // presenter.view must still be attached here, because the !! throws
                // NullPointerException otherwise.
                observable.`as`(presenter.view!!.bindAutoDispose())
                    .subscribe(
                        ResultConsumer(27, DeviceModeCallback(presenter, targetMode)),
                        ResultConsumer(28, DeviceModeCallback(presenter)),
                    )
            }
        }
    }
}
