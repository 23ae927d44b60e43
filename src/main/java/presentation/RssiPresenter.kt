package presentation

import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import contract.RssiView

/**
 * Presenter of the console info page (HWS388WRFInfoFragment): holds the page and the API client
 * its signal-strength request (notificationSubDevice, code 6) goes through.
 */
class RssiPresenter : BasePresenter<RssiView>() {
    val api: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
}
