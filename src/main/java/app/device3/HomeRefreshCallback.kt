/*
 * Reconciles the current home after the server returns it in an Optional. If its homeVersion
 * differs from localHomeVersion, the server copy replaces Business.mHome, is saved, and the view
 * retries. If the versions are equal, the home and its devices are reloaded from storage by homeId
 * and Business.UID, sub-device info is refreshed and the view is hidden.
 */
package app.device3

import app.support.AppUtils
import app.util2.Logger2
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Home

class HomeRefreshCallback(
    val presenter: HomePresenter,
    val localHomeVersion: Long,
    val homeId: String
) : (Any?) -> Unit {
    override fun invoke(receiver: Any?) {
        val optional = receiver as Optional<*>
        Logger2.logError(presenter.tag, optional.toString())
        val result = optional.get() as Home
        Logger2.logError(
            presenter.tag,
            "paramVer:" + result.homeVersion + ", local paramVer: " + localHomeVersion
        )
        if (result.homeVersion != localHomeVersion) {
            val b=Business
            b.mHome = result
            b.updateHomeList(result)
            b.mHome?.let { AppUtils.saveHome(it) }
            // Devices are loaded here only when no view is attached; with a view, onRetryClick
            // runs instead.
            if (presenter.view == null) {
                presenter.loadDevices(b.mHome?.hid.orEmpty())
            }
            presenter.view?.onRetryClick()
        } else {
            (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
            val b=Business
            b.mHome = AppUtils.getHome(homeId, b.UID)
            val hid = b.mHome?.hid
            val deviceInner = if (hid != null) AppUtils.getDevicesByHid(hid) else null
            // A missing hid or an empty stored list clears the shared device list instead of
            // replacing it.
            if (deviceInner == null || deviceInner.isEmpty()) {
                b.deviceList.clear()
            } else {
                b.deviceList = deviceInner
            }
            Logger2.logError(presenter.tag, "setSubInfo2")
            b.setSubInfo()
            presenter.view?.onHide()
        }
    }
}
