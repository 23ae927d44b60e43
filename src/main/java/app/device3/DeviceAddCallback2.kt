/*
 * Routes the outcome of the scan presenter's device-add and device-share requests to its view,
 * with callbackType fixed at construction choosing the branch that handles the value passed to
 * invoke. Success branches unwrap an Optional and error branches take a Throwable, and every
 * branch first hides the loading indicator. The view is cast to DeviceCallbackS and skipped when
 * null. Error branches show an ApiException's displayMessage, or log any other throwable under the
 * presenter's tag and show the localized unknown-error text. Branch 5 also rewrites the shared
 * Business device list, saves it and the current home, and posts a home update event.
 */
package app.device3

import app.base.DeviceCallbackS
import app.text.UiHelpers as EventHelpers
import app.support.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.AddMainDeviceByScanResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.bean.DeviceShareInfo
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg

/**
 * One class serves as several distinct single-argument callbacks, and the integer given at
 * construction decides which one an instance acts as.
 */
class DeviceAddCallback2(val presenter: ScanPresenter, val callbackType: Int) :
    Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (callbackType) {
            0 -> {
                // Throws ClassCastException if the value is not an Optional; the unwrapped config
                // may be null and is handed to onConfigReady as is.
                val optional = p1 as Optional<*>
                (presenter.view as DeviceCallbackS?)?.hideLoading()
                val response = optional.get() as AddDeviceConfigBean?
                (presenter.view as DeviceCallbackS?)?.onConfigReady(response)
            }

            1 -> {
                val response1 = p1 as Throwable?
                (presenter.view as DeviceCallbackS?)?.hideLoading()
                // Server errors carry their own display text, while anything else is logged and
                // replaced by a generic localized message, so the view gets a string in either
                // case.
                if (response1 is ApiException) {
                    (presenter.view as DeviceCallbackS?)?.onDeviceName(response1.displayMessage)
                } else {
                    GatewayHelper.logThrowable(response1, Logger2, presenter.tag as String?)
                    (presenter.view as DeviceCallbackS?)?.onDeviceName(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }

            2 -> {
                // Unlike the other success branches, the share info is unwrapped before the
                // loading indicator is hidden.
                val getData = (p1 as Optional<*>).get() as DeviceShareInfo?
                (presenter.view as DeviceCallbackS?)?.hideLoading()
                (presenter.view as DeviceCallbackS?)?.onShareReceived(getData)
            }

            // Same error handling as branch 1, but the text goes to showMessage instead of
            // onDeviceName.
            3 -> {
                val response2 = p1 as Throwable?
                (presenter.view as DeviceCallbackS?)?.hideLoading()
                if (response2 is ApiException) {
                    (presenter.view as DeviceCallbackS?)?.showMessage(response2.displayMessage)
                } else {
                    GatewayHelper.logThrowable(response2, Logger2, presenter.tag as String?)
                    (presenter.view as DeviceCallbackS?)?.showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }

            // Handles errors the same way as branch 1, reporting through onDeviceName.
            4 -> {
                val response3 = p1 as Throwable?
                (presenter.view as DeviceCallbackS?)?.hideLoading()
                if (response3 is ApiException) {
                    (presenter.view as DeviceCallbackS?)?.onDeviceName(response3.displayMessage)
                } else {
                    GatewayHelper.logThrowable(response3, Logger2, presenter.tag as String?)
                    (presenter.view as DeviceCallbackS?)?.onDeviceName(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }

            5 -> {
                val optional = p1 as Optional<*>
                (presenter.view as DeviceCallbackS?)?.hideLoading()
                val addMainDeviceByScanResponse =
                    optional.get() as AddMainDeviceByScanResponse
                // A positive countdown is passed to the view with the did and no device, and the
                // method returns before the device list or home is touched.
                if (addMainDeviceByScanResponse.countdown > 0) {
                    (presenter.view as DeviceCallbackS?)?.onDeviceEvent(
                        addMainDeviceByScanResponse.countdown,
                        null,
                        addMainDeviceByScanResponse.did
                    )
                    return
                }
                // Drop any device with the same iotId before adding the new one
                var i = 0
                // The index advances only when nothing is removed, because remove shifts the next
                // element into slot i. For example, with [A, B, A2] where A and A2 share the new
                // iotId: A is removed at i=0 leaving [B, A2], B moves i to 1, A2 is removed, and
                // the list ends as [B].
                while (i < Business.deviceList.size) {
                    val mainDevice = Business.deviceList[i]
                    if (mainDevice.iotId == addMainDeviceByScanResponse.device?.iotId) {
                        Business.deviceList.remove(mainDevice)
                        continue
                    }
                    i++
                }
                // Appended after the purge, so the list holds one entry with this iotId.
                Business.deviceList
                    .add(addMainDeviceByScanResponse.device!!)
                // The list is persisted through the presenter's model, then the current home if
                // there is one, before setSubInfo runs.
                presenter.model.saveDeviceList(Business.deviceList)
                val mHome = Business.mHome
                if (mHome != null) {
                    AppUtils.saveHome(mHome)
                }
                Business.setSubInfo()
                val eventMsg: EventMsg
                val action: Action
                val currentHome = Business.mHome
                if (currentHome != null) {
                    // A local bump needs the response version to be exactly one above the cached
                    // one. For example, cached 7 and response 8 gives 7 == 7, so the cached
                    // version becomes 8 and a multi-mode UPDATE_HOME_FRAGMENT event is sent. Any
                    // other gap, a null cached version or no current home falls back to a full
                    // UPDATE_HOME event for HomeFragment.
                    val jLongValue = addMainDeviceByScanResponse.homeVersion!! - 1L
                    val homeVersion = currentHome.homeVersion
                    if (homeVersion != null && jLongValue == homeVersion) {
                        Business.updateCurrentHomeParamVer(
                            addMainDeviceByScanResponse.homeVersion!!
                        )
                        eventMsg = EventMsg()
                        eventMsg.mode = "multi"
                        action = Action.UPDATE_HOME_FRAGMENT
                    } else {
                        eventMsg = GatewayHelper.createEventMsg("HomeFragment")
                        action = Action.UPDATE_HOME
                    }
                } else {
                    eventMsg = GatewayHelper.createEventMsg("HomeFragment")
                    action = Action.UPDATE_HOME
                }
                // The chosen event is posted before the view hears of the added device, which it
                // receives with countdown 0 and no did.
                EventHelpers.setActionAndPost(eventMsg, action, eventMsg)
                (presenter.view as DeviceCallbackS?)?.onDeviceEvent(
                    0,
                    addMainDeviceByScanResponse.device,
                    null
                )
            }

            6 -> {
                val response4 = p1 as Throwable?
                (presenter.view as DeviceCallbackS?)?.hideLoading()
                if (response4 is ApiException) {
                    (presenter.view as DeviceCallbackS?)?.onShareError(response4.displayMessage)
                } else {
                    GatewayHelper.logThrowable(response4, Logger2, presenter.tag as String?)
                    (presenter.view as DeviceCallbackS?)?.onShareError(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }

            else -> {
                // Any other callbackType is handled like branch 0 and delivers a config bean to
                // onConfigReady.
                val optional = p1 as Optional<*>
                (presenter.view as DeviceCallbackS?)?.hideLoading()
                val addDeviceConfigBean = optional.get() as AddDeviceConfigBean?
                (presenter.view as DeviceCallbackS?)?.onConfigReady(addDeviceConfigBean)
            }
        }
    }
}
