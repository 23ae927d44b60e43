/*
 * Handles the result of BLE device requests made through a BleAttributeReporter, with behavior
 * chosen by kind. Kinds 0 and 3 merge a successful add response into Business.deviceList and
 * persist it through AppUtils. They then refresh the home screen and give the device's did to the
 * view through onBleError. Kinds 1, 2 and 4 log the throwable and hand the BleDeviceInfo back
 * through onBleDevice. Any other kind replaces or appends a sub device matched by mid and addr,
 * always posts UPDATE_HOME, and calls onBleName. All branches share the Business device list and
 * mHome.
 */
package app.device3

import org.greenrobot.eventbus.EventBus

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.AddBleSubDeviceResponse
import com.lorrotor.ralnolix.api.http.response.AddMainDeviceResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import app.base.BleDeviceCallback
import app.gateway.ViewHelpers
import app.text.UiHelpers
import app.support.AppUtils
import app.util2.Logger2

class SubDeviceAddAction(
    val presenter: BleAttributeReporter,
    val bleDeviceInfo: BleDeviceInfo,
    val kind: Int
) : (Any?) -> Unit {

    /**
     * What obj must be depends on kind. For 0, 3 and the default branch it is an Optional holding
     * a response. For 1, 2 and 4 it is a Throwable. A mismatch throws ClassCastException.
     */
    override fun invoke(obj: Any?) {
        when (this.kind) {
            0 -> {
                val resp0 = obj as Optional<*>
                val tag0 = presenter.tag as String
                Logger2.logInfo(tag0, "添加蓝牙子设备成功, " + resp0)
                val response0 = resp0.get() as AddBleSubDeviceResponse
                val subDevice0 = response0.device
                subDevice0.enabled = 1

                // A null mid is looked up as "", so no parent is found and the placeholder branch
                // below is taken, which then throws on mid!!.
                val mainDevice0 = Business.getMainDevice(subDevice0.mid ?: "")
                if (mainDevice0 != null) {
                    val subDevices0 = mainDevice0.subDevices
                    // A null or empty subDevices list is replaced with a new list holding only
                    // this sub device. A non-empty list is appended to only when no entry has the
                    // same did.
                    if (subDevices0 != null && !subDevices0.isEmpty()) {
                        // Only add the sub device if it is not already attached
                        val existing0 = mainDevice0.subDevices?.firstOrNull { it.did == subDevice0.did }
                        if (existing0 == null) {
                            mainDevice0.subDevices?.add(subDevice0)
                        }
                    } else {
                        mainDevice0.subDevices = arrayListOf(subDevice0)
                    }
                    Business.updateMainDevice(mainDevice0)
                    AppUtils.saveMainDevice(mainDevice0)
                } else {
                    // If no parent main device is stored, a placeholder MainDevice is built with
                    // the sub device's mid, the current home's hid, and blank or zero values
                    // elsewhere. Business.mHome must be non-null here.
                    val mid1 = subDevice0.mid!!
                    val home0 = Business.mHome!!
                    val newMain = MainDevice(mid1, home0.hid, "", "", "", "", "", 1, "", "", "", 0, 0, "", 1, "", "", 0L)
                    newMain.subDevices = arrayListOf(subDevice0)
                    Business.deviceList.add(newMain)
                    AppUtils.saveMainDevice(newMain)
                }
                if (Business.mHome != null) {
                    val home1 = Business.mHome
                    if (home1 == null) {
                        val msg0 = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msg0, Action.UPDATE_HOME, msg0)
                    } else {
                        // Only a one-step version advance is applied in place. For example, stored
                        // 7 and response 8 gives 8 - 1 = 7, so the "multi" UPDATE_HOME_FRAGMENT
                        // message is posted and 8 is stored. Stored 5 instead posts a full
                        // UPDATE_HOME to HomeFragment.
                        val homeParamVer = response0.homeVersion - 1L
                        val curVer = home1.homeVersion
                        if (curVer != null && homeParamVer == curVer) {
                            val msg2 = ViewHelpers.newModeMessage("multi")
                            msg2.action = Action.UPDATE_HOME_FRAGMENT
                            EventBus.getDefault().post(msg2)
                            Business.updateCurrentHomeParamVer(response0.homeVersion)
                        } else {
                            val msg1 = GatewayHelper.createEventMsg("HomeFragment")
                            UiHelpers.setActionAndPost(msg1, Action.UPDATE_HOME, msg1)
                        }
                    }
                }
                // The success path reports the did through onBleError, and did must be non-null.
                val bleDeviceCallback = presenter.view as BleDeviceCallback?
                bleDeviceCallback?.onBleError(bleDeviceInfo.did!!)
            }
            // Kinds 1 and 2 log ApiException through logApiError and any other throwable through
            // logThrowable. They then return the original device info to the view.
            1 -> {
                val logTag = presenter.tag as String
                val t1 = obj as Throwable
                if (t1 is ApiException) {
                    GatewayHelper.logApiError(t1, Logger2, logTag)
                } else {
                    GatewayHelper.logThrowable(t1, Logger2, logTag)
                }
                val bleDeviceCallback = presenter.view as BleDeviceCallback?
                bleDeviceCallback?.onBleDevice(bleDeviceInfo)
            }
            2 -> {
                val logTag = presenter.tag as String
                val t2 = obj as Throwable
                if (t2 is ApiException) {
                    GatewayHelper.logApiError(t2, Logger2, logTag)
                } else {
                    GatewayHelper.logThrowable(t2, Logger2, logTag)
                }
                val bleDeviceCallback = presenter.view as BleDeviceCallback?
                bleDeviceCallback?.onBleDevice(bleDeviceInfo)
            }
            3 -> {
                val resp1 = obj as Optional<*>
                val response1 = resp1.get() as AddMainDeviceResponse
                val mainDevice1 = response1.device
                // The main device is marked enabled before it replaces any stored entry.
                mainDevice1.enabled = 1
                // Drop every stored main device with the same did before adding the new one
                var i = 0
                // After a removal, i is not advanced, because the next element has moved into slot
                // i. For example, [A(x), B(x), C] loses A and then B at index 0, keeps C, and the
                // loop ends with i = 1.
                while (i < Business.deviceList.size) {
                    val existing1 = Business.deviceList[i]
                    if (existing1.did == response1.device.did) {
                        Business.deviceList.remove(existing1)
                        continue
                    }
                    i++
                }
                Business.deviceList.add(mainDevice1)
                AppUtils.saveMainDevice(mainDevice1)
                val home2 = Business.mHome
                if (home2 != null) {
                    // The home is persisted after the main device so that both are saved, and
                    // setSubInfo runs on the updated list.
                    AppUtils.saveHome(home2)
                }
                Business.setSubInfo()
                if (Business.mHome != null) {
                    val home3 = Business.mHome
                    if (home3 == null) {
                        val msg3 = GatewayHelper.createEventMsg("HomeFragment")
                        UiHelpers.setActionAndPost(msg3, Action.UPDATE_HOME, msg3)
                    } else {
                        // The same one-step check as in kind 0 decides between the incremental
                        // refresh and a full UPDATE_HOME.
                        val v0 = response1.homeVersion - 1L
                        val curVer2 = home3.homeVersion
                        if (curVer2 != null && v0 == curVer2) {
                            val msg4 = ViewHelpers.newModeMessage("multi")
                            msg4.action = Action.UPDATE_HOME_FRAGMENT
                            EventBus.getDefault().post(msg4)
                            Business.updateCurrentHomeParamVer(response1.homeVersion)
                        } else {
                            val msg5 = GatewayHelper.createEventMsg("HomeFragment")
                            UiHelpers.setActionAndPost(msg5, Action.UPDATE_HOME, msg5)
                        }
                    }
                }
                val bleDeviceCallback = presenter.view as BleDeviceCallback?
                bleDeviceCallback?.onBleError(bleDeviceInfo.did!!)
            }
            // Kind 4 handles errors the same way as kinds 1 and 2.
            4 -> {
                val logTag = presenter.tag as String
                val t3 = obj as Throwable
                if (t3 is ApiException) {
                    GatewayHelper.logApiError(t3, Logger2, logTag)
                } else {
                    GatewayHelper.logThrowable(t3, Logger2, logTag)
                }
                val bleDeviceCallback = presenter.view as BleDeviceCallback?
                bleDeviceCallback?.onBleDevice(bleDeviceInfo)
            }
            else -> {
                // This branch covers every kind other than 0 to 4 and expects an Optional holding
                // an AddBleSubDeviceResponse.
                val subDevice2 = ((obj as Optional<*>).get() as AddBleSubDeviceResponse).device
                // The stored list is changed only when a home is set and the parent main device
                // exists. Otherwise only the refresh and callback below run.
                if (Business.mHome != null) {
                    val mainDevice2 = Business.getMainDevice(subDevice2.mid ?: "")
                    if (mainDevice2 != null) {
                        if (mainDevice2.subDevices == null) {
                            mainDevice2.subDevices = arrayListOf()
                        }
                        val size = mainDevice2.subDevices!!.size
                        var existingIdx = 0
                        // This is a linear search for the first entry with the same mid and addr,
                        // ending at -1 when none matches. For example, with size 3 and a match at
                        // index 1, that entry is removed and the new one is appended, so it moves
                        // to the end.
                        while (true) {
                            if (existingIdx >= size) {
                                existingIdx = -1
                                break
                            }
                            val sd = mainDevice2.subDevices!![existingIdx]
                            if (sd.mid == subDevice2.mid && sd.addr == subDevice2.addr) {
                                break
                            }
                            existingIdx++
                        }
                        if (existingIdx != -1) {
                            mainDevice2.subDevices!!.removeAt(existingIdx)
                            mainDevice2.subDevices!!.add(subDevice2)
                        } else {
                            mainDevice2.subDevices?.add(subDevice2)
                        }
                        Business.updateMainDevice(mainDevice2)
                        AppUtils.saveMainDevice(mainDevice2)
                    }
                }
                // A full UPDATE_HOME is posted every time, unlike kinds 0 and 3, which may post
                // only the incremental message.
                val msg6 = GatewayHelper.createEventMsg("HomeFragment")
                UiHelpers.setActionAndPost(msg6, Action.UPDATE_HOME, msg6)
                // The did is force-unwrapped and passed to onBleName.
                val bleDeviceCallback = presenter.view as BleDeviceCallback?
                bleDeviceCallback?.onBleName(bleDeviceInfo.did!!)
            }
        }
    }
}
