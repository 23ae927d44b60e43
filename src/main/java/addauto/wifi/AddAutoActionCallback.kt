/*
 * Handles the results of automatic device adding for an AddAutoMainFragment, chosen by kind when
 * invoke runs. Kinds 0 and 1 update the adapter row at the fragment's selectedPosition, clear that
 * index and call startNextAdd, so the fragment adds its devices one at a time. Kind 0 also posts a
 * BleService event through EventBus, and kind 2 sends the device's changed attribute values to the
 * server and reports back through the presenter's view. The Context passed to invoke is not read.
 */
package addauto.wifi

import app.ui.adapter.AddAutoState
import android.content.Context
import org.greenrobot.eventbus.EventBus
import addauto.wifi.AttributeReportCallback
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.rn.modules.EventConsumer
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.swmansion.rnscreens.RequestResultHandler
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import app.device3.AddAutoDevicePresenter as AddAutoPresenter
import util.Logger
import app.util2.GlobalModelCache

/**
 * UI thread callback used while devices are added automatically.
 *
 * [kind] selects the action: 0 = add succeeded, 1 and others = add failed,
 * 2 = report the attributes of the added BLE device.
 */
class AddAutoActionCallback(
    val bean: BleAutoDeviceBean,
    val fragment: AddAutoMainFragment,
    val kind: Int
) : (Context) -> Unit {

    /**
     * Same as the primary constructor with fragment and bean swapped; kind is passed through as
     * given.
     */
    constructor(fragment: AddAutoMainFragment, bean: BleAutoDeviceBean, kind: Int) : this(bean, fragment, kind)

    override fun invoke(context: Context) {
        when (this.kind) {
            0 -> {
                // The bean is taken from the fragment's list at the selected index, not from the
                // bean field, which is only used below for the did sent in the events.
                val deviceList = fragment.devices
                // Requires selectedPosition to be set; the !! throws when no device is being added.
                val addingBean = deviceList[fragment.selectedPosition!!]
                // In this branch selectedPosition stays set and startNextAdd is not called, so the
                // queue waits here.
                if (addingBean.isAddGateway && addingBean.gatewayMid.length > 0) {
                    // Code 9 is not 1, so the errorCode == 1 filter in later successful adds does
                    // not count this device.
                    addingBean.errorCode = 9
                    val msg = EventMsg()
                    msg.target = "BleService"
                    msg.action = Action.BLE_EVENT_DELETE_DEVICE
                    msg.data1 = addingBean.bleDeviceInfo.did
                    EventBus.getDefault().post(msg)
                } else {
                    // Code 1 is what the filter below counts, so this device is already included
                    // in addedList.
                    addingBean.errorCode = 1
                    addingBean.waitReportWater = false
                    // Must run before selectedPosition is cleared on the next line, because it reads
                    // the index.
                    fragment.deviceAdapter.updateState(addingBean, fragment.selectedPosition!!, AddAutoState.ADD_SUC)
                    fragment.selectedPosition = null
                    fragment.startNextAdd()
                    // Example: the first successful device gives size 1 and an init event marked
                    // CONNECTED; the second gives size 2, and from then on each new device gets a
                    // disconnect event.
                    val addedList = deviceList.filter { it.errorCode == 1 }
                    // With more than one added device this one is disconnected, else it is initialised as connected
                    if (addedList.size > 1) {
                        val msg = GatewayHelper.createEventMsg("BleService")
                        msg.action = Action.BLE_EVENT_DISCONNECT_DEVICE
                        msg.data1 = bean.bleDeviceInfo.did
                        EventBus.getDefault().post(msg)
                    } else {
                        val msg = GatewayHelper.createEventMsg("BleService")
                        msg.action = Action.BLE_EVENT_INIT_DEVICE
                        msg.data1 = bean.bleDeviceInfo.did
                        msg.data2 = BleDeviceInfo.BleDeviceConnState.CONNECTED
                        EventBus.getDefault().post(msg)
                    }
                }
            }
            1 -> {
                bean.errorCode = 5
                // Reads selectedPosition, so it has to come before the index is cleared.
                fragment.deviceAdapter.updateState(bean, fragment.selectedPosition!!, AddAutoState.ADD_FAIL)
                // The timer is interrupted if present and its reference dropped before the next
                // add starts.
                fragment.wifiTimer?.interrupt()
                fragment.wifiTimer = null
                fragment.selectedPosition = null
                fragment.startNextAdd()
            }
            2 -> {
                // Throws ClassCastException if the fragment's presenter is of another type.
                val presenter = fragment.presenter as AddAutoPresenter
                val bleDeviceInfo = bean.bleDeviceInfo
                val tag = presenter.tag
                Logger.d(tag, "reportAttribute size=" + bleDeviceInfo.attributeList?.size)
                // With no attribute list, no request is made and the view is told at once that
                // reporting is finished for this did.
                if (bleDeviceInfo.attributeList == null) {
                    presenter.view?.onAttributeReported(bleDeviceInfo.did!!)
                } else {
                    val subDevice = Business.getBleSubDevice(bleDeviceInfo.did!!)
                    if (subDevice != null) {
                        // The body carries hid, mid, addr and, only when a value changed, the dps
                        // array.
                        val json = JSONObject()
                        json.put("hid", Business.mHome?.hid)
                        json.put("mid", subDevice.mid)
                        json.put("addr", subDevice.addr)
                        val dps = JSONArray()
                        // With no model for the code, dpList is null, changed stays false and
                        // nothing is sent.
                        val model = GlobalModelCache.findByCode(subDevice.modelCode)
                        // Only data points of type 3 are reported
                        val dpList = model?.dpList?.filter { it.dpType == 3 }
                        var changed = false
                        if (dpList != null) {
                            for (dp in dpList) {
                                // Old and new values are matched by comparing dp_id strings with
                                // dpId.toString().
                                val oldAttribute = subDevice.attributeKv?.firstOrNull { it.dp_id == dp.dpId.toString() }
                                val newAttribute = bleDeviceInfo.attributeList?.firstOrNull { it.dp_id == dp.dpId.toString() }
                                val dpJson = JSONObject()
                                dpJson.put("dp_id", dp.dpId)
                                // A data point missing from the new list is sent with an empty
                                // string value.
                                dpJson.put("value", newAttribute?.value ?: "")
                                dps.put(dpJson)
                                // Example: old "1" and new "1" match, but old "1" and new "0" set
                                // changed; then every type 3 data point is sent, unchanged ones
                                // included.
                                if (oldAttribute?.value != newAttribute?.value) {
                                    changed = true
                                }
                            }
                        }
                        // This also covers an empty dpList, since no loop pass sets changed.
                        if (!changed) {
                            Logger.d(tag, "reportAttribute no device attribute change")
                            presenter.view?.onAttributeReported(bleDeviceInfo.did!!)
                        } else {
                            json.put("dps", dps)
                            val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                            // The request is bound to the view's lifecycle with bindAutoDispose; a
                            // null view throws here, success goes to AttributeReportCallback and
                            // errors go to RequestResultHandler.
                            presenter.client.reportBleAttribute(body).configuration()
                                .`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                                .subscribe(
                                    EventConsumer(20, AttributeReportCallback(subDevice, bleDeviceInfo, presenter, 5)),
                                    EventConsumer(21, RequestResultHandler(1, presenter, bleDeviceInfo))
                                )
                        }
                    } else {
                        // With no sub-device for this did, nothing is sent and the view is told
                        // the report is finished.
                        presenter.view?.onAttributeReported(bleDeviceInfo.did!!)
                    }
                }
            }
            else -> {
                bean.errorCode = 5
                fragment.deviceAdapter.updateState(bean, fragment.selectedPosition!!, AddAutoState.ADD_FAIL)
                fragment.wifiTimer?.interrupt()
                fragment.wifiTimer = null
                fragment.selectedPosition = null
                fragment.startNextAdd()
            }
        }
    }

}
