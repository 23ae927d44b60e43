/*
 * Sends device requests to the Ralnolix service as JSON bodies and passes the results to callbacks
 * built around this presenter. Each method shows the view's loading dialog and builds a
 * JSONObject. It wraps the JSONObject as an application/json body, applies configuration() to the
 * client call and subscribes a success consumer and an error consumer. The view is cast to a
 * nullable BaseMvpFragment, so the dialog is skipped when no view is attached, but setDeviceName
 * uses view!! and needs an attached view.
 */
package app.device3

import app.base.EmptyMarkerAi
import app.context.AppContextHolder
import app.database.DeviceFlowLambda
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import io.reactivex.disposables.Disposable
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class DevicePresenter : BasePresenter<EmptyMarkerAi>(2, false) {

    /**
     * Built once per presenter from the token Business.mToken holds at construction; only
     * cancelAddDevice uses it.
     */
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun cancelAddDevice(did: String) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        val json = JSONObject()

        json.put("did", did)

        val jsonString = json.toString()
        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = jsonString.toRequestBody(mediaType)
        val observable = client.cancelAddDevice(requestBody).configuration()

        // The success and error consumers wrap PresenterAction branches 0 and 1 on this presenter;
        // this subscription is not bound to the view's lifecycle.
        val onSuccess = ActionConsumer3(3, PresenterAction(this, 0))
        val onError = ActionConsumer3(4, PresenterAction(this, 1))
        observable.subscribe(onSuccess, onError)
    }

    fun setDeviceName(MID: String, iotId: String, name: String): Disposable {
        // A fresh client is created from the current Business.mToken on each call instead of using
        // the field.
        val client = ServiceGenerator.createRalnolixService(Business.mToken)
        val appContextHolder = AppContextHolder(0)

        (view as BaseMvpFragment<*>?)?.showLoadingDialog(false)
        val json = JSONObject()
        json.put("mid", MID)
        json.put("name", name)

        val mediaType = "application/json; charset=utf-8".toMediaTypeOrNull()
        val requestBody = RequestBody.create(mediaType, json.toString())
        val observable = client.setDevice(requestBody).configuration()
        // Binding with bindAutoDispose ties the subscription to the fragment's lifecycle.
        val observableObserver = observable.`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
        val onNext = ActionConsumer3(7, DeviceFlowLambda(this, MID, name, appContextHolder, 8))
        // Both callbacks get MID and name; the error callback also gets iotId, which the request
        // body does not carry.
        val onError = ActionConsumer3(2, DeviceFlowLambda(3, MID, this, iotId, name))

        return observableObserver.subscribe(onNext, onError)
    }
}
