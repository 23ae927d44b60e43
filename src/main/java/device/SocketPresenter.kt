package device

import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.base.BaseMvpFragment

/**
 * Presenter of the smart socket page (HCS003FRFFragment): holds the page and the API client that
 * its switch click (DeviceModeClickAction) sends setDeviceMode through.
 */
class SocketPresenter : BasePresenter<BaseMvpFragment<*>>() {
    val apiService: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)
}
