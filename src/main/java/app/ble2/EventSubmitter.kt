/*
 * Uploads device events stored in the local database, one group per run. run resets its state
 * under lock and calls submitEvents. submitEvents loads the events, deletes those whose main or
 * sub device Business no longer finds, groups the rest by mid, and posts the largest group as one
 * JSON body through the client. On the RxJava stream, ConsumerAdapter 23 receives success and 24
 * receives errors. The success handler also gets this submitter and the submitted list.
 */
package app.ble2

import app.database.DeviceDbManager
import app.database.EventDbAction
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.response.base.ResponseTransformer
import com.lorrotor.ralnolix.bean.BleDeviceEventBean
import com.lorrotor.ralnolix.service.BleService
import app.util2.ActionDispatcher
import app.util2.ConsumerAdapter
import app.util2.Logger2
import java.util.ArrayList
import java.util.HashMap
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EventSubmitter(val service: BleService, val client: RalnolixClient) : Runnable {
    val TAG = EventSubmitter::class.java.simpleName
    /**
     * Cleared here only when there is nothing to send or submitEvents throws; this class leaves it
     * set once a request is started.
     */
    var submitting = true
    var retryCount = 10
    val lock = Any()

    override fun run() {
        // Two runs cannot load events and build requests at the same time.
        synchronized(this.lock) {
            this.retryCount = 10
            this.submitting = true
            try {
                submitEvents()
            } catch (e: Exception) {
                this.submitting = false
                e.printStackTrace()
            }
        }
    }

    @Throws(JSONException::class)
    fun submitEvents() {
        Logger2.logError(this.TAG, "submitEvent")
        val db = DeviceDbManager.getInstance(this.service)
        val eventList = ArrayList<BleDeviceEventBean>()
        // EventDbAction fills eventList in place; the unchecked cast lets the bean list pass as
        // ArrayList<Any?>.
        db.database.use(EventDbAction(eventList as ArrayList<Any?>, 6))
        if (eventList.size == 0) {
            this.submitting = false
            Logger2.logError(this.TAG, "submitEvent eventList.size=0 over")
            return
        }
        val waitDeleteEvent = ArrayList<BleDeviceEventBean>()
        val map = HashMap<Any?, ArrayList<BleDeviceEventBean>>()
        // events whose device no longer exists are dropped, the rest are grouped by mid
        for (event in eventList) {
            // Address 0 means an event of the main device itself. Any other address names a sub
            // device, which must still exist and carry the event's sid.
            if (event.address == 0) {
                if (Business.getMainDevice(event.mid) == null) {
                    waitDeleteEvent.add(event)
                    continue
                }
            } else {
                val subDevice = Business.getSubDevice(event.mid, event.address)
                if (subDevice == null || subDevice.sid != event.sid) {
                    waitDeleteEvent.add(event)
                    continue
                }
            }
            map.getOrPut(event.mid) { ArrayList() }.add(event)
        }
        // only the largest group is submitted in one request
        val requestList = Ref.ObjectRef<ArrayList<BleDeviceEventBean>>()
        requestList.element = ArrayList()
        for ((key, value) in map) {
            if (value.size > requestList.element.size) {
                requestList.element = value
            }
        }
        Logger2.logError(this.TAG, "submitEvent waitDeleteEvent.size=" + waitDeleteEvent.size + ",and requestList.size=" + requestList.element.size)
        // Events without a device are deleted even when nothing is left to send.
        DeviceDbManager.getInstance(this.service).deleteBleDeviceEvents(waitDeleteEvent)
        if (requestList.element.isEmpty()) {
            this.submitting = false
            Logger2.logError(this.TAG, "submitEvent eventList.size=" + eventList.size + " but requestList.size=0 over")
            return
        }
        val root = JSONObject()
        // hid is read from the first event only; mid is shared by the whole group because of the
        // grouping above.
        root.put("hid", requestList.element[0].hid)
        val array = JSONArray()
        for (ev in requestList.element) {
            val obj = JSONObject()
            obj.put("addr", ev.address)
            obj.put("code", ev.eventCode)
            obj.put("etime", ev.time)
            obj.put("param", ev.param)
            obj.put("port", ev.port)
            array.put(obj)
        }
        root.put("list", array)
        root.put("mid", requestList.element[0].mid)
        // The body has the form {"hid","list":[{"addr","code","etime","param","port"}],"mid"},
        // sent with the JSON media type.
        val body = root.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        this.client.submitSubDeviceEvent(body).compose(ResponseTransformer.handleResult()).subscribe(ConsumerAdapter(23, app.ble2.ActionDispatcher(1, this, requestList)), ConsumerAdapter(24, ActionDispatcher(this, 7)))
    }
}
