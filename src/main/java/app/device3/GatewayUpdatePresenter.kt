/*
 * Starts a software update for the device whose MID is given. It shows a loading dialog and calls
 * doDeviceSoftUpdate with the bound client. The result goes to GatewayUpdateCallback2 objects
 * built with kind 11 for success and kind 1 for error.
 */
package app.device3

import app.device3.GatewayUpdateCallback2 as SoftUpdateAction
import app.mvp.ViewRef
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.presenter.BasePresenter
import app.ui.support.PointerEventsHelper
import io.reactivex.functions.Consumer

class GatewayUpdatePresenter : BasePresenter<ViewRef>(2, false) {
    val helper = PointerEventsHelper(13)
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun startSoftUpdate(MID: String) {
        val view = this.view
        if (view != null) {
            (view as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        val obs = client.doDeviceSoftUpdate(MID).configuration()
        // The view must still be attached here. The null check above only skips the dialog, but
        // this unwrap throws.
        val view2 = this.view!!
        val proxy = obs.`as`((view2 as BaseMvpFragment<*>).bindAutoDispose())
        val onSuccess = SoftUpdateAction(this, 11)
        val onError = SoftUpdateAction(this, 1)
        proxy.subscribe(Consumer { onSuccess.invoke(it) }, Consumer { onError.invoke(it) })
    }
}
