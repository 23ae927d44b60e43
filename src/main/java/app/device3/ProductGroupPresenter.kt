/*
 * Requests the product-group distribution for the current language and passes the success and
 * failure results to two AddDeviceHandler instances, created with 0 and 1.
 */
package app.device3

import app.base.AddDeviceCallbackC
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment

class ProductGroupPresenter : BasePresenter<AddDeviceCallbackC>(2, false) {

    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun loadProductGroups(token: String?) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        // The view must be set when this runs, since the !! here throws on null while the loading
        // call above tolerates it.
        client.productGroupDistribution(Business.language, token)
            .configuration().`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(AddDeviceHandler(this, 0)::invoke, AddDeviceHandler(this, 1)::invoke)
    }
}
