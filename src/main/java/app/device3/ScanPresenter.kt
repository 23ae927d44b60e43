/*
 * Sends three scan-page requests: loading the product distribution list, adding a device by code,
 * and resolving scanned content. Each one shows loading, posts to the service with the current
 * token, binds to the view's lifecycle, and routes success and failure to result handlers built
 * with a different kind value per outcome.
 */
package app.device3

import app.presenter.BasePresenter
import app.base.DeviceCallbackS
import app.model.DeviceModel
import app.device3.SwitchConsumer3 as ScanConsumer
import app.device3.DeviceAddCallback2 as ScanResultHandler
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

class ScanPresenter : BasePresenter<DeviceCallbackS>(2, false) {

    val model = DeviceModel()

    /**
     * The page may be null. The second query argument is always an empty string here.
     */
    fun loadProductDistribution(page: Int?) {
        (view as? DeviceCallbackS)?.showLoadingDialog()
        ServiceGenerator.createRalnolixService(Business.mToken)
            .productDistribution(Business.language, "", page)
            .configuration()
            .`as`(view!!.bindAutoDispose())
            .subscribe(ScanConsumer(7, ScanResultHandler(this, 0)), ScanConsumer(8, ScanResultHandler(this, 4)))
    }

    /**
     * Posts the serial under the "code" key. A new client is made on each call, so it uses the
     * current token.
     */
    fun addDeviceByCode(serial: String) {
        (view as? DeviceCallbackS)?.showLoadingDialog()
        val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
        val json = JSONObject()
        json.put("code", serial)
        client.addDeviceByScancode(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .configuration()
            .`as`(view!!.bindAutoDispose())
            .subscribe(ScanConsumer(9, ScanResultHandler(this, 5)), ScanConsumer(10, ScanResultHandler(this, 6)))
    }

    /**
     * Returns the subscription so the caller can dispose a scan request still in flight.
     */
    fun scanDeviceCode(content: String, isScan: Boolean, modelCodes: IntArray?): Disposable {
        (view as? DeviceCallbackS)?.showLoadingDialog()

        val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
        val json = JSONObject()
        json.put("content", content)
        json.put("isScan", isScan)

        // The key is added only for a non-null, non-empty array, so null and empty both omit it.
        // For example, [3, 5] becomes "modelCodes":[3,5].
        if (modelCodes != null && modelCodes.size > 0) {
            val modelArray = JSONArray()
            for (model in modelCodes) {
                modelArray.put(model)
            }
            json.put("modelCodes", modelArray)
        }
        json.put("lang", Business.language)

        return client.scanDeviceCode(json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .configuration()
            .`as`(view!!.bindAutoDispose())
            .subscribe(ScanConsumer(11, ScanResultHandler(this, 7)), ScanConsumer(4, ScanResultHandler(this, 1)))
    }
}
