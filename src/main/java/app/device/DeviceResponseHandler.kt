/*
 * Acts as a single-function callback whose behaviour is picked by the integer mode fixed at
 * construction, so each instance stands in for one particular lambda. Depending on the mode, it
 * can test for null, read a View's id, dismiss an InfoDialog, rethrow an exception, end the
 * process, format a byte as hex, or store a JSON object in RegionConfig. Modes 26 and 27 take the
 * Optional result of adding a BLE sub-device or a main device. They copy its enabled flag onto the
 * device cached in Business and post a home refresh event on the default EventBus.
 */
package app.device

import org.greenrobot.eventbus.EventBus

import android.view.View
import app.dialog.InfoDialog
import app.text.UiHelpers as EventUtils
import app.gateway.ViewHelpers
import app.support.AppUtils
import app.util2.BleConnectController
import app.util2.RegionConfig
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.AddBleSubDeviceResponse
import com.lorrotor.ralnolix.api.http.response.AddMainDeviceResponse
import com.lorrotor.ralnolix.api.http.response.base.BaseResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import java.util.Arrays
import kotlin.system.exitProcess
import org.json.JSONObject

class DeviceResponseHandler(val mode: Int) :
    Function1<Any?, Any?> {

    /**
     * The controller argument is ignored; this constructor only selects mode 27, the main-device
     * response handler.
     */
    constructor(controller: BleConnectController) : this(27)

    override fun invoke(input: Any?): Any? {
        // Scan position for the sub-device search in mode 26; no other branch reads it.
        var index = 0
        // Used in place of a null mid so the Business lookup always gets a non-null key.
        val empty = ""
        when (this.mode) {
            1 -> {
                // Returns true only when the input is null.
                return java.lang.Boolean.valueOf(input == null)
            }
            2 -> {
                return Integer.valueOf((input as View).getId())
            }
            3 -> {
                input as View
                return Unit
            }
            4 -> {
                input as View
                return Unit
            }
            // Modes 5, 9, 10, 11 and 12 dismiss the dialog, while 6, 7, 8, 14 and 15 only cast it,
            // so a non-dialog input fails there with ClassCastException.
            5 -> {
                (input as InfoDialog).dismiss()
                return Unit
            }
            6 -> {
                input as InfoDialog
                return Unit
            }
            7 -> {
                input as InfoDialog
                return Unit
            }
            8 -> {
                input as InfoDialog
                return Unit
            }
            9 -> {
                (input as InfoDialog).dismiss()
                return Unit
            }
            10 -> {
                (input as InfoDialog).dismiss()
                return Unit
            }
            11 -> {
                (input as InfoDialog).dismiss()
                return Unit
            }
            12 -> {
                (input as InfoDialog).dismiss()
                return Unit
            }
            14 -> {
                input as InfoDialog
                return Unit
            }
            15 -> {
                input as InfoDialog
                return Unit
            }
            // The caller sees the passed exception thrown out of invoke itself.
            16 -> {
                throw input as Exception
            }
            17 -> {
                input as InfoDialog
                // Terminates the app
                exitProcess(0)
            }
            18 -> {
                input as View
                return Unit
            }
            19 -> {
                input as View
                return Unit
            }
            // Returns 0.0f whatever the number is, and a null input passes the nullable cast.
            22 -> {
                input as Number?
                return java.lang.Float.valueOf(0.0f)
            }
            23 -> {
                input as Int?
                return Unit
            }
            24 -> {
                input as Throwable?
                return Unit
            }
            25 -> {
                input as BaseResponse<*>?
                return Unit
            }
            26 -> {
                // Copy the enabled flag of the added sub-device to the cached main device, then refresh the home
                val response = (input as Optional<*>).get() as AddBleSubDeviceResponse
                val subDevice = response.device
                val business = Business
                var mid = subDevice.mid
                if (mid == null) {
                    mid = empty
                }
                // If no main device is cached under this mid, nothing is updated, but the home
                // refresh below still runs.
                val find = business.getMainDevice(mid)
                if (find != null) {
                    val subs = find.subDevices
                    var dev: SubDevice? = null
                    if (subs != null) {
                        val size = subs.size
                        // Linear scan that stops at the first cached sub-device with the same sid;
                        // without a match the flag is not copied and nothing is saved.
                        while (index < size) {
                            val current = subs[index]
                            index++
                            if (current.sid == subDevice.sid) {
                                dev = current
                                break
                            }
                        }
                    }
                    if (dev != null) {
                        dev.enabled = subDevice.enabled
                        // Updates the copy held by Business and then persists it through AppUtils,
                        // so both hold the same flag.
                        business.updateMainDevice(find)
                        AppUtils.saveMainDevice(find)
                    }
                }
                // With no current home, mode 26 posts no event at all.
                if (business.mHome != null) {
                    val home = business.mHome
                    if (home != null) {
                        // The response version must be exactly one ahead of the cached one. For
                        // example, a response of 8 with a cached 7 posts UPDATE_HOME_FRAGMENT in
                        // "multi" mode and raises the cached version to 8. A cached 6 or 8 falls
                        // through to the full UPDATE_HOME event.
                        val newestVersion = response.homeVersion - 1L
                        val homeVersion = home.homeVersion
                        if (homeVersion != null && newestVersion == homeVersion) {
                            val newModeMessage: EventMsg = ViewHelpers.newModeMessage("multi")
                            newModeMessage.action = Action.UPDATE_HOME_FRAGMENT
                            EventBus.getDefault().post(newModeMessage)
                            business.updateCurrentHomeParamVer(response.homeVersion)
                            return Unit
                        }
                    }
                    val homeMessage: EventMsg = GatewayHelper.createEventMsg("HomeFragment")
                    EventUtils.setActionAndPost(homeMessage, Action.UPDATE_HOME, homeMessage)
                }
                return Unit
            }
            27 -> {
                val response = (input as Optional<*>).get() as AddMainDeviceResponse
                val device = response.device
                val business = Business
                var mid = device.mid
                if (mid == null) {
                    mid = empty
                }
                // If no cached device matches, the enabled flag is dropped, but the home is still
                // saved and an event is still posted.
                val find = business.getMainDevice(mid)
                if (find != null) {
                    find.enabled = device.enabled
                }
                val home = business.mHome
                if (home != null) {
                    AppUtils.saveHome(home)
                }
                // setSubInfo runs after the home is saved and before mHome is read again for the
                // version check.
                business.setSubInfo()
                val home2 = business.mHome
                val emptyEvent: EventMsg
                val action: Action
                if (home2 != null) {
                    // Same one-version-ahead rule as mode 26, but here the version is raised
                    // before the event is built, and an UPDATE_HOME event is posted even when
                    // there is no current home.
                    val newestVerson = response.homeVersion - 1L
                    val homeVersion = home2.homeVersion
                    if (homeVersion != null && newestVerson == homeVersion) {
                        business.updateCurrentHomeParamVer(response.homeVersion)
                        emptyEvent = EventMsg()
                        emptyEvent.mode = "multi"
                        action = Action.UPDATE_HOME_FRAGMENT
                    } else {
                        emptyEvent = GatewayHelper.createEventMsg("HomeFragment")
                        action = Action.UPDATE_HOME
                    }
                } else {
                    emptyEvent = GatewayHelper.createEventMsg("HomeFragment")
                    action = Action.UPDATE_HOME
                }
                EventUtils.setActionAndPost(emptyEvent, action, emptyEvent)
                return Unit
            }
            28 -> {
                // Masking with 0xff makes negative bytes format as unsigned, so -1 becomes 255 and
                // prints "FF", while 10 prints "0A".
                return String.format("%02X", *Arrays.copyOf(
                    arrayOf<Any>(Integer.valueOf(java.lang.Byte.valueOf((input as Byte)).toInt() and 0xff)),
                    1
                ))
            }
            else -> {
                // Any unlisted mode, including 13, 20 and 21, lands here and overwrites the global
                // value. A null input stores null, and a non-JSONObject input throws
                // ClassCastException.
                RegionConfig.globalPrivateText = input as JSONObject?
                return Unit
            }
        }
    }
}
