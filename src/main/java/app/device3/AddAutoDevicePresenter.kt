/*
 * Sends device requests to the server: adding a device, renaming a main device or a sub-device,
 * and moving a Bluetooth device to another main device. Each method builds a JSONObject and turns
 * it into a UTF-8 JSON request body. It sends the body through the one shared client, applies
 * configuration(), binds the stream to the attached fragment's auto-dispose and subscribes with
 * two EventConsumer wrappers, the first for success and the second for errors.
 */
package app.device3

import app.base.EmptyMarkerAc
import app.context.AppContextHolder
import app.log.LogTag
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BleAutoDeviceBean
import com.lorrotor.ralnolix.rn.modules.EventConsumer
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

class AddAutoDevicePresenter : BasePresenter<EmptyMarkerAc>(2, false) {

    val disposables = LogTag()
    /**
     * Built once per presenter from the value of Business.mToken read at construction, and used by
     * all three requests of this instance.
     */
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun addDevice(hid:String,name:String,iotId:String,model:String){
        val json = JSONObject()
        json.put("hid",hid)
        json.put("name",name)
        json.put("iotId",iotId)
        json.put("model",model)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        // The view must be attached and be a BaseMvpFragment, or view!! or the cast throws before
        // anything is subscribed; addDevice hands 2 and 3 to AddAutoDeviceCallback, while
        // changeDeviceConn hands it 0 and 1.
        client.addDevice(body).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(EventConsumer(26, AddAutoDeviceCallback(this, 2)), EventConsumer(27,
                AddAutoDeviceCallback(this, 3)
            ))

    }

    fun renameDevice(bean: BleAutoDeviceBean, name:String) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(false)
        val addr = bean.addr
        // Main devices (addr 0) are renamed through setDevice, sub-devices through setSubDevice
        if (addr == 0) {
            // Only the success consumer for a main device gets this AppContextHolder as its last
            // argument; the error consumer and both sub-device consumers get plain integers.
            val binding = AppContextHolder(0)
            val json = JSONObject()
            json.put("mid",bean.mid)
            json.put("name",name)
            val body = json.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
            client.setDevice(body).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(
                    EventConsumer(22, AutoDeviceRenameCallback(this, bean, name, binding)),
                    EventConsumer(23, AutoDeviceRenameCallback(this, bean, name, 1))
                )
        } else {
            val json = JSONObject()
            // A sub-device is identified by its sid together with the mid of its main device.
            json.put("sid", bean.subDeviceSid)
            json.put("mid", bean.mid)
            json.put("name", name)
            val body = json.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
            client.setSubDevice(body).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
                .subscribe(
                    EventConsumer(24, AutoDeviceRenameCallback(this, bean, name, 2)),
                    EventConsumer(25, AutoDeviceRenameCallback(this, bean, name, 3))
                )
        }

    }

    /**
     * addr goes into the body as a JSON number and both mids as strings; the result reaches the
     * same AddAutoDeviceCallback class that addDevice uses, only with other codes.
     */
    @Throws(JSONException::class)
    fun changeDeviceConn(addr:Int,deviceMid:String,targetMid:String){
        val json = JSONObject()
        json.put("addr",addr)
        json.put("mid",deviceMid)
        json.put("targetMid",targetMid)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        client.changeBleDeviceConn(body).configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(EventConsumer(18, AddAutoDeviceCallback(this, 0)), EventConsumer(
                19,
                AddAutoDeviceCallback(this,1)
            ))

    }
}
