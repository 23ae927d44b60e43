/*
 * Reports a BLE sub device's attribute values to the server, but only when they differ from the
 * copy stored in Business. The stored sub device is found by did, and its model's data points of
 * type 3 set which attributes go into the payload. The payload also carries the home hid, mid and
 * addr. Any early exit tells the view through onBleState instead of sending. A sent request goes
 * to a TaskContinuation (success) or an ActionCallback (error), both built with kind 6.
 */
package app.device3

import app.mvp.ViewRef
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BleDeviceInfo
import app.presenter.BasePresenter
import app.base.BleDeviceCallback
import app.dispatch5.TaskContinuation
import app.dialog.ActionCallback
import app.log.LogTag
import app.util2.GlobalModelCache
import app.util2.Logger2
import io.reactivex.functions.Consumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class BleAttributeReporter : BasePresenter<ViewRef>(2, false) {
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
    val deviceStore = LogTag()

    fun reportAttributes(bleDeviceInfo: BleDeviceInfo) {
        val tag = this.tag as String
        val attrs = bleDeviceInfo.attributeList
        val msg = "reportAttribute size=" + attrs?.size
        Logger2.logError(tag, msg)
        // A null attribute list counts as nothing to report, so the view gets onBleState(true),
        // the same as the no-change case.
        if (bleDeviceInfo.attributeList == null) {
            val callback = this.view as BleDeviceCallback?
            callback?.onBleState(true)
            return
        }
        // did must be non-null. If no stored sub device matches, the view gets onBleState(false)
        // and nothing is sent.
        val subDevice = Business.getBleSubDevice(bleDeviceInfo.did!!)
        if (subDevice == null) {
            val callback2 = this.view as BleDeviceCallback?
            callback2?.onBleState(false)
            return
        }
        val payload = JSONObject()
        payload.put("hid", Business.mHome?.hid)
        payload.put("mid", subDevice.mid)
        payload.put("addr", subDevice.addr)
        val jsonArr = JSONArray()
        val model = GlobalModelCache.utils.findAndBindModelCode(subDevice.modelCode)
        // If the model or its dpList is missing, changedList is null, the loop is skipped,
        // hasChange stays false, and the method returns without a request.
        val changedList = model?.dpList?.filter { it.dpType == 3 }
        var hasChange = false
        if (changedList != null) {
            for (dp in changedList) {
                val oldAttrs = subDevice.attributeKv
                // Attributes are matched by comparing their dp_id string with dpId.toString().
                val oldAttr = oldAttrs?.firstOrNull { it.dp_id == dp.dpId.toString() }
                val newAttrs = bleDeviceInfo.attributeList
                val newAttr = newAttrs?.firstOrNull { it.dp_id == dp.dpId.toString() }
                val item = JSONObject()
                item.put("dp_id", dp.dpId)
                // A data point missing from the new list is still sent, with value "".
                item.put("value", newAttr?.value ?: "")
                jsonArr.put(item)
                // For example, stored "1" and new "2" counts as a change. Stored "1" with the new
                // value absent also counts (null differs from "1"), and "" is sent. Both absent
                // counts as no change.
                if (oldAttr?.value != newAttr?.value) {
                    hasChange = true
                }
            }
        }
        if (!hasChange) {
            Logger2.logError(tag, "reportAttribute no device attribute change")
            val callback3 = this.view as BleDeviceCallback?
            callback3?.onBleState(true)
            return
        }
        // The dps array holds every type-3 data point, not only the ones that changed.
        payload.put("dps", jsonArr)
        val jsonStr = payload.toString()
        val body = jsonStr.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        val obs = client.reportBleAttribute(body).configuration()
        val view = this.view!!
        val proxy = obs.`as`((view as BaseMvpFragment<*>).bindAutoDispose())
        val onSuccess = TaskContinuation(subDevice, bleDeviceInfo, this, 6)
        val onError = ActionCallback(this, 6)
        proxy.subscribe(Consumer { onSuccess.invoke(it) }, Consumer { onError.invoke(it) })
    }
}
