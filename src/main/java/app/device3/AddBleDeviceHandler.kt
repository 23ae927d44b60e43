/*
 * Handles the results of adding a device during automatic setup, where one function object serves
 * as either the success or the failure consumer and kind picks the branch. The success branches
 * cast the payload to the expected response, mark the device enabled and copy its mid onto
 * bleDevice. They then tell the AddAutoMainFragment view and update the shared Business state. A
 * home-version check then chooses between a lighter UPDATE_HOME_FRAGMENT event, when the local
 * home is exactly one version behind, and a full UPDATE_HOME event otherwise. The failure branches
 * store a readable message on bleDevice and remove it from the view.
 */
package app.device3

import app.text.UiHelpers as EventHelper
import app.gateway.ViewHelpers
import app.support.AppUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.AddBleSubDeviceResponse
import com.lorrotor.ralnolix.api.http.response.AddMainDeviceResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment

class AddBleDeviceHandler(
    @JvmField val outer: AddAutoDevicePresenter,
    @JvmField val bleDevice: BleAutoDeviceBean,
    @JvmField val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Kind 0 expects an Optional wrapping an AddMainDeviceResponse; any other payload
                // throws ClassCastException.
                val response = (p1 as Optional<*>).get() as AddMainDeviceResponse
                val device = response.device

                device.enabled = 1
                // drop every stale entry with the same did; the index only advances when nothing was removed
                var i = 0
                // Example: with entries [A(did 1), B(did 1), C(did 2)] and did 1, A is removed at
                // index 0, then B shifts into index 0 and is removed too. C stays, and the loop
                // ends with only C left before the new device is appended.
                while (i < Business.deviceList.size) {
                    val bean = Business.deviceList[i]
                    if (bean.did == response.device.did) {
                        Business.deviceList.remove(bean)
                        continue
                    }
                    i++
                }
                Business.deviceList.add(device)
                // The updated list and the home are saved only when a current home exists.
                Business.mHome?.let { AppUtils.saveDevicesForHome(it.hid, Business.deviceList) }
                val mHome = Business.mHome
                if (mHome != null) {
                    AppUtils.saveHome(mHome)
                }
                Business.setSubInfo()
                bleDevice.mid = device.mid
                (outer.view as AddAutoMainFragment?)?.onSubDeviceAdded(bleDevice)
                val currentHome = Business.mHome
                val msg: EventMsg
                val action: Action
                // Local version 5 with response 6 passes, so the local version becomes 6 and
                // UPDATE_HOME_FRAGMENT is posted with mode "multi"; a response of 8, or a null
                // home, posts UPDATE_HOME instead.
                if (currentHome != null && response.homeVersion - 1 == currentHome.homeVersion) {
                    // 更新参数本地
                    Business.updateCurrentHomeParamVer(response.homeVersion)
                    msg = EventMsg()
                    msg.mode = "multi"
                    action = Action.UPDATE_HOME_FRAGMENT
                } else {
                    msg = GatewayHelper.createEventMsg("HomeFragment")
                    action = Action.UPDATE_HOME
                }
                EventHelper.setActionAndPost(msg, action, msg)
            }

            1 -> {
                val tag = outer.tag
                val error = p1 as Throwable
                val errorMsg: String
                // An ApiException carries a displayable message; anything else is logged in full
                // and replaced by the localized UNKNOWN_ERROR text.
                if (error is ApiException) {
                    Logger2.error(tag, "添加失败： ${error.displayMessage}")
                    errorMsg = error.displayMessage
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    errorMsg = LocaleText.getText(StringKey.UNKNOWN_ERROR)
                }
                // Set before removeDevice, so the bean handed to the view already carries the
                // reason.
                bleDevice.errorMsg = errorMsg
                val view: AddAutoMainFragment? = outer.view as AddAutoMainFragment?
                view?.removeDevice(bleDevice)
            }
            2 -> {
                val any = p1 as Optional<*>
                Logger2.info(outer.tag, "添加蓝牙子设备成功, $any")
                val response = any.get() as AddBleSubDeviceResponse
                val subDeviceBean = response.device
                subDeviceBean.enabled = 1
                // Throws NullPointerException if the returned sub-device has no mid.
                bleDevice.mid = subDeviceBean.mid!!
                bleDevice.addr = subDeviceBean.addr
                (outer.view as AddAutoMainFragment?)?.onSubDeviceAdded(bleDevice)
                if (Business.mHome != null) {
                    val mHome = Business.mHome
                    if (mHome != null) {
                        // The main device is patched locally only when the local home is exactly
                        // one version behind, and it is looked up by the sub-device's mid. If no
                        // main device is found or the versions differ, UPDATE_HOME is posted, and
                        // when Business.mHome is null nothing is posted at all.
                        if (response.homeVersion - 1 == mHome.homeVersion) {
                            val mainDevice =
                                Business.getMainDevice(subDeviceBean.mid ?: "")
                            if (mainDevice != null) {
                                if (mainDevice.subDevices.isNullOrEmpty()) {
                                    mainDevice.subDevices = arrayListOf(subDeviceBean)
                                    Business.updateMainDevice(mainDevice)
                                    AppUtils.saveMainDevice(mainDevice)
                                } else {
                                    // The sub-device is added only if no entry shares its did, so
                                    // a repeated success does not duplicate it; the main device is
                                    // updated and saved either way.
                                    val result = mainDevice.subDevices?.firstOrNull { it.did == subDeviceBean.did }
                                    if (result == null)
                                        mainDevice.subDevices?.add(subDeviceBean)
                                    Business.updateMainDevice(mainDevice)
                                    AppUtils.saveMainDevice(mainDevice)
                                }
                                // Unlike kind 0, the event is posted before the local home version
                                // is updated.
                                val msg1 = ViewHelpers.newModeMessage("multi")
                                EventHelper.setActionAndPost(msg1, Action.UPDATE_HOME_FRAGMENT, msg1)
                                // 更新参数本地
                                Business.updateCurrentHomeParamVer(response.homeVersion)
                            } else {
                                val msg = GatewayHelper.createEventMsg("HomeFragment")
                                EventHelper.setActionAndPost(msg, Action.UPDATE_HOME, msg)
                            }
                        } else {
                            val msg = GatewayHelper.createEventMsg("HomeFragment")
                            EventHelper.setActionAndPost(msg, Action.UPDATE_HOME, msg)
                        }
                    } else {
                        val msg = GatewayHelper.createEventMsg("HomeFragment")
                        EventHelper.setActionAndPost(msg, Action.UPDATE_HOME, msg)
                    }
                }
            }

            else -> {
                // Same failure handling as kind 1, reached by any kind other than 0, 1 or 2.
                val tag = outer.tag
                val error = p1 as Throwable
                val errorMsg: String
                if (error is ApiException) {
                    Logger2.error(tag, "添加失败： ${error.displayMessage}")
                    errorMsg = error.displayMessage
                } else {
                    GatewayHelper.logThrowable(error, Logger2, tag)
                    errorMsg = LocaleText.getText(StringKey.UNKNOWN_ERROR)
                }
                bleDevice.errorMsg = errorMsg
                val view: AddAutoMainFragment? = outer.view as AddAutoMainFragment?
                view?.removeDevice(bleDevice)
            }
        }

    }
}
