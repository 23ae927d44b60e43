/*
 * Dispatches events from the controller information screen by kind: a signal-strength hint dialog,
 * going back, a signal refresh request sent through the gateway, and a device-info reload. The
 * refresh path reads home rights and device state from Business, then checks the fragment's
 * refresh flag and last refresh time. Only then does it mark the fragment as refreshing, show
 * loading on the presenter's view and post a JSON notification request whose outcome goes to
 * FragmentResultHandler3 on the presenter. Kinds 0 to 2 expect a View argument and the rest a
 * Context.
 */
package app.controller.settings

import android.content.Context
import android.view.View
import app.device3.ServiceClientPresenterA
import app.device3.RouteConsumer
import app.device3.FragmentResultHandler3
import app.gateway.ViewHelpers
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerInformationFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class ControllerInformationAction(
    val fragment: ControllerInformationFragment,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(v: Any?) {
        when (kind) {
            0 -> {
                val it = v as View
                HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.SIGNAL_STRENGTH_HINT))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, this, false)
                }
            }
            1 -> {
                val it = v as View
                fragment.popBackStack()
            }
            2 -> {
                val it = v as View
                val localHome = Business.mHome
                // A home with owner 1 passes at once; otherwise the tap is dropped unless a home
                // exists with rightCode 1.
                if (localHome?.owner != 1) {
                    val localHome2 = Business.mHome
                    if (localHome2 == null) return
                    if (localHome2.rightCode != 1) return
                }
                val localMainDevice = Business.getMainDevice(fragment.mid)
                val localMainDevicePanel = Business.getMainDevicePanel(
                    Business.deviceList,
                    fragment.mid)

                // The checks run in order and the first failure shows a toast: a missing or
                // non-enabled gateway, then either panel not taken on, then the rate or
                // in-progress guard.
                if (localMainDevice == null || localMainDevice.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else if (fragment.devicePanel?.isTakeOn != true ||
                    localMainDevicePanel?.isTakeOn != true) {
                    AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                } else {
                    if (!Business.canOperateRssi(fragment.lastRefreshTime)
                        || fragment.isRefreshing) {
                        AppUtils.showToast(LocaleText.getText(StringKey.FREQUENTLY_OPERATE_HINT))
                    } else {
                        // The flag is set before the request, so another tap sees isRefreshing and
                        // gets the frequent-operation toast instead of a second request.
                        fragment.isRefreshing = true
                        val presenter = fragment.presenter as ServiceClientPresenterA
                        val mid = fragment.mid
                        val addr = fragment.addr
                        (presenter.view as BaseMvpFragment<*>?)?.showLoading(true)
                        val mainDevice = Business.getMainDevice(mid)
                        // Request a notification of the sub-device through the gateway
                        val json = JSONObject()
                        json.put("mid", mid)
                        json.put("addr", addr)
                        json.put("code", 6)
                        json.put("param", "")
                        json.put("deviceName", mainDevice?.deviceName)
                        json.put("productKey", mainDevice?.productKey)
                        val body = json.toString()
                            .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                        val observable = presenter.client.notificationSubDevice(body).configuration()
                        // presenter.view!! throws if the view is gone; bindAutoDispose ties the
                        // subscription to that fragment's lifecycle, the first RouteConsumer takes
                        // results and the second takes errors.
                        val presenterView = presenter.view!!
                        val proxy = observable.`as`(
                            (presenterView as BaseMvpFragment<*>).bindAutoDispose())
                        proxy.subscribe(
                            RouteConsumer(13, FragmentResultHandler3(presenter, 0)),
                            RouteConsumer(14, FragmentResultHandler3(presenter, 1)))
                    }
                }
            }
            // Kind 3 and every higher kind reload device info, and the argument must be a Context.
            3 -> {
                val it = v as Context
                fragment.refreshDeviceInfo()
            }
            else -> {
                val it = v as Context
                fragment.refreshDeviceInfo()
            }
        }
    }
}
