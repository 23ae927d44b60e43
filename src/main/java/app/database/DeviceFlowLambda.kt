package app.database

import android.database.Cursor
import app.gateway.ViewHelpers
import app.presenter.BasePresenter
import app.support.AppUtils
import app.text.UiHelpers
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.msg.Action
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref
import app.base.ListCallback
import app.context.AppContextHolder
import app.device3.EventPresenter
import app.util2.Preference
import com.google.gson.Gson
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.bean.EventListRecord
import org.jetbrains.anko.db.insert

/**
 * Several small steps of the device flows, picked by [kind]; the four slots hold what that kind
 * was built with (both constructor orders put them in the same slots).
 * 0: a row count query ran: the number of rows goes into the IntRef (fourth slot).
 * 2, 3: renaming a main device failed: loading ends and the error is shown.
 * 4: a sub-device update (name and param) was accepted.
 * 5: a page of the home's event list came (EventPresenter.getEventList): it is stored and shown.
 * 6, 7: a sub-device style update (param and style) was accepted.
 * 8: a main device's new name was accepted.
 * 12: a main device's new style was accepted.
 * 9, 10: a React Native page's param of a sub-device (9) or main device (10) was accepted.
 * Accepted updates patch the cached sub-device when the local home is exactly one version behind
 * the server, otherwise the home is reloaded.
 * 11: a BLE device's reported attributes were taken by the server: the cached device keeps them.
 * 14: the code-input page's add-type dialog answered: the BLE device's add flow opens.
 */
class DeviceFlowLambda(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
) : Function1<Any?, Any?>, Consumer<Any?> {

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) : this(kind, first, second, third, fourth)

    override fun accept(value: Any?) {
        invoke(value)
    }

    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> (fourth as Ref.IntRef).element = (p1 as Cursor).count
            2, 3 -> {
                val presenter = second as BasePresenter<*>
                val error = p1 as Throwable
                val view = presenter.view as BaseMvpFragment<*>?
                view?.hideLoading()
                view?.showErrorMessage(if (error is ApiException) error.displayMessage else LocaleText.getText(StringKey.UNKNOWN_ERROR))
            }
            4 -> {
                val presenter = first as BasePresenter<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                patchSubDevice(p1, second as SubDevice, third as String, fourth as String, null)
            }
            6, 7 -> patchSubDevice(p1, second as SubDevice, null, first as String, third as String)
            8, 12 -> {
                val presenter = first as BasePresenter<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val mid = if (kind == 8) second as String else (second as MainDevice).mid
                patchMainDevice(p1, mid) { if (kind == 8) it.name = third as String else it.style = third as String }
            }
            // A React Native page's param save (OperateModule.saveDeviceParam) was accepted: 9 for a
            // sub-device, 10 for a main device; the page's result handler then answers JS.
            9, 10 -> {
                val param = first as String
                if (kind == 9) {
                    patchSubDevice(p1, second as SubDevice, null, param, null)
                } else {
                    patchMainDevice(p1, (second as MainDevice).mid) { it.param = param }
                }
                @Suppress("UNCHECKED_CAST")
                (fourth as (Boolean, String?) -> Any?).invoke(true, null)
            }
            5 -> {
                val presenter = first as EventPresenter
                @Suppress("UNCHECKED_CAST")
                val events = ((p1 as Optional<*>).getIncludeNull() as ArrayList<EventBean>?) ?: ArrayList()
                val ranges = storeEvents(events, second as Long, third as Long, presenter.pageSize)
                @Suppress("UNCHECKED_CAST")
                EventPresenter.saveLastEventTime(fourth as Preference<String>, Gson().toJson(ranges))
                (presenter.view as ListCallback?)?.onPageLoaded(events.size, presenter.removeDuplicateEvents(events))
            }
            // A BLE device's attributes were reported (first the BleService's AppDevice, second
            // the attributes): the cached main device, or its sub-device at that address, keeps them.
            11 -> {
                val device = first as com.lorrotor.ralnolix.bean.BleDeviceInfo.AppDevice
                @Suppress("UNCHECKED_CAST")
                val attributes = second as ArrayList<com.lorrotor.ralnolix.bean.DeviceAttribute>
                val mainDevice = Business.getMainDevice(device.mid) ?: return Unit
                if (device.addr == 0) {
                    mainDevice.attributeKv = attributes
                } else {
                    val subDevice = Business.getSubDevice(device.mid, device.addr) ?: return Unit
                    subDevice.attributeKv = attributes
                    mainDevice.setSubDevice(subDevice)
                }
                AppUtils.saveMainDevice(mainDevice)
                Business.updateMainDevice(mainDevice)
            }
            // The add-type dialog of the code-input page answered (first the page, second the
            // gateways that can take the BLE device, third its first step, fourth the add config):
            // 1 adds it over Bluetooth; 2 through the one gateway (when enabled and online), or the
            // gateway picker when there are several. The page then closes.
            14 -> {
                val fragment = first as com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddDeviceInputCodeFragment
                @Suppress("UNCHECKED_CAST")
                val gateways = second as ArrayList<MainDevice>
                val bundle = android.os.Bundle()
                bundle.putInt("add_device_branch", 1)
                com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.putStepAndConfig(third as com.lorrotor.ralnolix.bean.AddDeviceStep, bundle, "add_device_step", "add_device_config", fourth as com.lorrotor.ralnolix.bean.AddDeviceConfigBean)
                val gateway = gateways.singleOrNull()
                val page = when {
                    p1 == 1 -> com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment::class.java
                    p1 != 2 -> return Unit
                    gateway == null -> com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.ChooseMainDeviceFragment::class.java
                    gateway.enabled == 0 -> return app.util2.AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    Business.getMainDevicePanel(gateways, gateway.mid)?.isTakeOn != true -> return app.util2.AppUtils.showToast(LocaleText.getText(StringKey.DEVICE_OFFLINE))
                    else -> {
                        bundle.putString("MID", gateway.mid)
                        bundle.putString("iot_id", gateway.iotId)
                        com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceStepFragment::class.java
                    }
                }
                fragment.startActivity(com.qmuiteam.qmui.arch.QMUIFragmentActivity.intentOf(fragment.hostContext, com.lorrotor.ralnolix.ui.activity.SmartConfigActivity::class.java, page, bundle))
                app.util2.AppUtils.getBaseActivity(fragment)?.finish()
            }
        }
        return Unit
    }

    /**
     * Kind 5: keeps a fetched page of the home's events in EventTable and adds the time range it
     * covers to the stored ranges (EventPresenter.loadEventRecords, newest first). A page shorter
     * than pageSize covers the whole request from begin (0: from the start); a full page only back
     * to its oldest event. An end of 0 means up to the newest event fetched. Ranges that touch are
     * joined.
     */
    private fun storeEvents(events: ArrayList<EventBean>, begin: Long, end: Long, pageSize: Int): ArrayList<EventListRecord> {
        val uid = Business.UID
        DeviceDbManager.getInstance(AppContextHolder.context()).database.use {
            for (event in events) {
                insert(
                    "EventTable", "eid" to event.eid, "sid" to "", "uid" to uid, "mid" to event.mid,
                    "address" to event.addr, "port" to event.port, "did" to (event.DID ?: ""),
                    "device_name" to (event.subDeviceName ?: ""), "rule" to Gson().toJson(event.rule),
                    "code" to event.code, "time" to event.time, "timezone" to event.timezone,
                    "timestamp" to event.timestamp, "param" to event.param
                )
            }
        }
        val newest = events.maxOfOrNull { it.timestamp } ?: begin
        var range = EventListRecord(
            if (events.size < pageSize) begin else events.minOf { it.timestamp },
            if (end != 0L) end else maxOf(newest, begin)
        )
        val ranges = ArrayList<EventListRecord>()
        for (stored in EventPresenter.loadEventRecords()) {
            if (stored.begin <= range.end && range.begin <= stored.end) {
                range = EventListRecord(minOf(stored.begin, range.begin), maxOf(stored.end, range.end))
            } else {
                ranges.add(stored)
            }
        }
        ranges.add(range)
        ranges.sortByDescending { it.end }
        return ranges
    }

    /** Applies the accepted name, param (when not empty) and style to the cached sub-device. */
    private fun patchSubDevice(p1: Any?, device: SubDevice, name: String?, param: String, style: String?) {
        val mid = device.mid ?: ""
        patchMainDevice(p1, mid) { mainDevice ->
            val subDevice = Business.getSubDevice(mid, device.addr) ?: return@patchMainDevice
            if (name != null) subDevice.name = name
            if (param.isNotEmpty()) subDevice.param = param
            if (style != null) subDevice.style = style
            mainDevice.setSubDevice(subDevice)
        }
    }

    /**
     * An accepted update of the device (or one of its sub-devices) under main device mid: when the
     * local home is exactly one version behind the server, [change] patches the cached main device,
     * which is stored, and the home's new param version is kept; otherwise the home is reloaded.
     */
    private fun patchMainDevice(p1: Any?, mid: String, change: (MainDevice) -> Unit) {
        val result = (p1 as Optional<*>).get() as ParamVerResponse
        val home = Business.mHome
        if (home != null && home.homeVersion == result.homeVersion - 1) {
            Business.getMainDevice(mid)?.let {
                change(it)
                AppUtils.saveMainDevice(it)
                Business.updateMainDevice(it)
            }
            GatewayHelper.updateHomeParamVer(result, Business)?.let { AppUtils.saveHome(it) }
            val message = ViewHelpers.newModeMessage("multi")
            UiHelpers.setActionAndPost(message, Action.UPDATE_HOME_FRAGMENT, message)
        } else {
            val message = GatewayHelper.createEventMsg("HomeFragment")
            UiHelpers.setActionAndPost(message, Action.UPDATE_HOME, message)
        }
    }
}
