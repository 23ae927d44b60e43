/*
 * Presenter for an account settings view that holds a SwipeBackCallback and a RalnolixClient,
 * created once per presenter from the Business.mToken value at construction time.
 */
package app.device3

import app.base.AccountSettingsView
import app.presenter.BasePresenter
import app.ui.SwipeBackCallback
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator

class AccountSettingsPresenter : BasePresenter<AccountSettingsView>() {

    val stateHolder = SwipeBackCallback()

    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

}
