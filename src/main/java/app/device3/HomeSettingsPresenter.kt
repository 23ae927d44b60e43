/*
 * Holds a service client built from the token at construction time and starts the home-detail
 * request for the settings home. Success goes to case 0 of HomeSettingsCallback and errors go to
 * case 4.
 */
package app.device3

import app.mvp.ViewRef
import app.log.LogTag
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import app.presenter.BasePresenter

class HomeSettingsPresenter : BasePresenter<ViewRef>(2, false) {
    val client: RalnolixClient
    val eventCache: LogTag = LogTag()

    init {
        client = ServiceGenerator.createRalnolixService(Business.mToken)
    }

    fun loadHomeDetail() {
        if (view != null)
            view!!.showLoadingDialog(true)

        // Requires Business.mSettingHome to be set.
        val hid = Business.mSettingHome!!.hid
        client.getHome(hid)
            .configuration()
            .subscribe(
                HomeSettingsCallback(this, 0),
                HomeSettingsCallback(this, 4)
            )
    }

}
