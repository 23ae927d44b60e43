/*
 * Handles the results of adding a main device, with the constructor's mode choosing what the
 * invoked item is: 0 passes a found device to the fragment, 1 reports a failure, 2 applies a
 * successful add response, and any other mode only logs a smart-config error. On success it
 * updates the shared Business device cache and the saved home, posts a home refresh event, and
 * reports the add once over UDP. It then saves the Wi-Fi password, notifies the other found
 * devices, and ends with either a toast or AddMainDeviceTask on a new thread.
 */
package app.device3

import sydaTra.AddMainDeviceTask
import app.contract.AddDeviceView as AddMainDeviceView
import app.device.FoundDevice
import app.support.AppUtils
import app.text.UiHelpers
import app.util2.LocaleText
import app.log.LogTag
import app.util2.Logger2
import app.util2.Preference
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.AddMainDeviceResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.api.udp.UdpUtils
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment

/**
 * Each instance serves one mode, and invoke casts the item to the type that mode expects, so an
 * item of the wrong type throws ClassCastException.
 */
class DeviceAddCallback(
    val presenter: AddMainDevicePresenter,
    val mode: Int
) : Function1<Any?, Unit> {
    override fun invoke(item: Any?) {
        when(mode) {

            0-> {
                val foundDevice = item as FoundDevice
                // Each branch reads presenter.view again and skips the UI step when it is null, so
                // a fragment that is no longer attached gets no update.
                val view = presenter.view as AddMainDeviceView?
                if (view != null) {
                    (view as AddMainDeviceFragment).onDeviceFound(foundDevice)
                }
            }
            1->{
                val throwable = item as Throwable
                val loadingHide = presenter.view as AddMainDeviceView?
                if (loadingHide != null) {
                    (loadingHide as BaseMvpFragment<*>).hideLoading()
                }
                // An ApException carries a message ready for display; any other throwable is
                // logged with the presenter tag, and the user sees the generic UNKNOWN_ERROR text.
                if (throwable is ApiException) {
                    val showToast = presenter.view as AddMainDeviceView?
                    if (showToast != null) {
                        val displayMessage = throwable.displayMessage
                        (showToast as BaseMvpFragment<*>).showErrorMessage(displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2.instance, presenter.tag as String)
                    val callbackToast = presenter.view as AddMainDeviceView?
                    if (callbackToast != null) {
                        val toastMsg = LocaleText.getText(StringKey.UNKNOWN_ERROR)
                        (callbackToast as BaseMvpFragment<*>).showErrorMessage(toastMsg)
                    }
                }

            }

            2->{
                val mainDeviceOptional = item as Optional<*>
                val tag = presenter.tag as String
                val sb = StringBuilder()
                sb.append("\u6dfb\u52a0\u6210\u529f, ")
                sb.append(mainDeviceOptional)
                Logger2.logError(tag, sb.toString())
                // The Optional is expected to hold an AddMainDeviceResponse, and the cast fails
                // otherwise.
                val response = mainDeviceOptional.get() as AddMainDeviceResponse
                val business = Business
                // Drop every cached device with the same iotId before adding the new one
                var index = 0
                while (index < business.deviceList.size) {
                    val existingDevice = business.deviceList[index]
                    val shouldRemove = existingDevice.iotId == response.device.iotId
                    if (shouldRemove) {
                        business.deviceList.remove(existingDevice)
                        // The index is not advanced after a removal because the next element
                        // shifts into the same slot; with iotIds [X, X, Y] and a new X, both X
                        // entries go and Y stays.
                        continue
                    }
                    index++
                }
                val deviceList2 = business.deviceList
                deviceList2.add(response.device)
                val deviceList3 = business.deviceList
                // The device list and the home are written only when a current home exists.
                business.mHome?.let { AppUtils.saveDevicesForHome(it.hid, deviceList3) }
                val home = business.mHome
                if (home != null) {
                    AppUtils.saveHome(home)
                }
                business.setSubInfo()
                val home2 = business.mHome
                val updateEvent: EventMsg
                val action: Action
                if (home2 != null) {
                    val newVersion = response.homeVersion
                    // A response at homeVersion 8 with the cached home at 7 is exactly one step
                    // ahead, so the cached version is set to 8 and UPDATE_HOME_FRAGMENT in multi
                    // mode is posted; a cached 5 or a null version posts the full UPDATE_HOME
                    // refresh.
                    val previousVersion = newVersion - 1
                    val currentVersion = home2.homeVersion
                    val shouldUpdateCurrentHome = if (currentVersion == null) {
                        false
                    } else {
                        previousVersion == currentVersion
                    }
                    if (shouldUpdateCurrentHome) {
                        business.updateCurrentHomeParamVer(response.homeVersion)
                        updateEvent = EventMsg()
                        updateEvent.mode = "multi"
                        action = Action.UPDATE_HOME_FRAGMENT
                    } else {
                        updateEvent = GatewayHelper.createEventMsg("HomeFragment")
                        action = Action.UPDATE_HOME
                    }
                } else {
                    updateEvent = GatewayHelper.createEventMsg("HomeFragment")
                    action = Action.UPDATE_HOME
                }
                UiHelpers.setActionAndPost(
                    updateEvent,
                    action,
                    updateEvent
                )
                val loadingHide2 = presenter.view as AddMainDeviceView?
                if (loadingHide2 != null) {
                    (loadingHide2 as BaseMvpFragment<*>).hideLoading()
                }
                val addResponse = presenter.view as AddMainDeviceView?
                if (addResponse != null) {
                    val mid = response.device.mid
                    val iotId2 = response.device.iotId
                    val mainDeviceInfo = business.getMainDevice(mid)
                    val addDeviceView = addResponse as AddMainDeviceFragment
                    // Locking on the bean and checking isSend keeps the UDP report from being sent
                    // again once isSend has been set, even if this callback runs more than once.
                    synchronized(addDeviceView.addWifiDevBean) {

                        if (!addDeviceView.addWifiDevBean.isSend) {
                            // The report records the elapsed countdown time as the scan duration,
                            // sets isSuc to 1, and takes the stored main device's model code, or 0
                            // when getMainDevice finds none.
                            addDeviceView.addWifiDevBean.scanDuration = addDeviceView.countDownProgress.elapsedTime.toInt()
                            addDeviceView.addWifiDevBean.isSuc = 1
                            val wifiDevBean = addDeviceView.addWifiDevBean
                            wifiDevBean.addModelCode =
                                if (mainDeviceInfo != null) mainDeviceInfo.modelCode else 0
                            val udpUtils = UdpUtils
                            udpUtils.sendUdpMessage(
                                addDeviceView.addWifiDevBean.toString()
                            )
                           addDeviceView.addWifiDevBean.isSend = true
                        }
                    }

                    val passwordText = addDeviceView.mPassword
                    if (passwordText.length > 0) {
                        // A non-empty password is written through the Preference delegate under a
                        // key built from the SSID, so SSID Home gives key wifi_Home; assigning the
                        // variable performs the write.
                        val preferenceName = "wifi_${addDeviceView.mSsid}"
                        var savedPassword: String by Preference(preferenceName, "")
                        savedPassword = addDeviceView.mPassword
                    }
                    val devicePresenter = addDeviceView.presenter as AddMainDevicePresenter
                    devicePresenter.stopSending()
                    // The other devices are the full list minus lastFoundDevice, which must be
                    // non-null here or the !! throws; sendToDevices runs only when a current home
                    // supplies the hid.
                    val otherDevices = ArrayList<FoundDevice>(addDeviceView.devices)
                    otherDevices.remove(addDeviceView.lastFoundDevice!!)
                    val devicePresenter2 = addDeviceView.presenter as AddMainDevicePresenter
                    val lastFoundDevice = addDeviceView.lastFoundDevice
                    val mutableListOf = devicePresenter2
                    val hid = business.mHome
                    if (hid != null) {
                        mutableListOf.sendToDevices(lastFoundDevice, hid.hid, otherDevices)
                    }
                    // A device already found in the home gets the existing-gateway toast and
                    // postMidDelayed with an empty text; otherwise AddMainDeviceTask runs on its
                    // own thread with the mid, iotId and 0.
                    addDeviceView.countDownProgress.stop()
                    if (addDeviceView.foundInHome) {
                        app.util2.AppUtils.showToast(LocaleText.getText(StringKey.ADD_DEVICE_EXIST_GATEWAY))
                        addDeviceView.postMidDelayed(mid, "")
                    } else {
                        val runnable: Runnable =
                            AddMainDeviceTask(addDeviceView, mainDeviceInfo, mid, iotId2, 0)
                        Thread(runnable).start()
                    }
                }
            }

            else -> {
                // The item is still cast to Throwable, but only a fixed message is logged.
                item as Throwable
                val tag2 = presenter.tag as String
                Logger2.logError(tag2, "startSmartConfig error")
            }
        }
    }
}
