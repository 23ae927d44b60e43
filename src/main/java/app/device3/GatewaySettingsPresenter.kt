/*
 * Presenter for the gateway settings view, holding a client built once at construction from
 * Business.mToken. requestSoftUpdate shows loading and calls doDeviceSoftUpdate, binds the call to
 * the fragment with bindAutoDispose, and routes the result and the error to
 * GatewaySettingsCallback kinds 2 and 3.
 */
package app.device3

import contract.GatewaySettingsView
import app.log.LogTag
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment

class GatewaySettingsPresenter : BasePresenter<GatewaySettingsView>(2, false) {
    val repository = LogTag()
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun requestSoftUpdate(mid: String) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val call = client.doDeviceSoftUpdate(mid).configuration()
        // Requires an attached view: a null view gets past the loading step but throws here before
        // subscribing.
        val currentView = view!!
        val autoDisposable = call.`as`((currentView as BaseMvpFragment<*>).bindAutoDispose())
        val success = GatewaySettingsCallback(this,2)
        val successCallback = ResultConsumer(6,success)
        val error = GatewaySettingsCallback(this,3)
        val throwableConsumer = ResultConsumer(7,error)
        autoDisposable.subscribe(successCallback, throwableConsumer)
    }

}
