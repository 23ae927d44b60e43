/*
 * Asks the service to upgrade the software of the gateway with the given MID, showing the loading
 * dialog first. Success and error go to separate SoftUpdateCallback objects, created with 3 and 2
 * respectively.
 */
package app.device3

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment

import app.base.EmptyMarkerX
import app.log.LogTag
import app.presenter.BasePresenter

/**
 * 设备软件升级
 *
 * */
class SoftUpdatePresenter :
BasePresenter<EmptyMarkerX?>(2, false) {
    private val stateHolder = LogTag(13)

    /**
     * Created once, using Business.mToken as it is when this presenter is constructed.
     */
    private val ralnolixClient: RalnolixClient = ServiceGenerator.createRalnolixService(
            Business.mToken)

    /**
     * 执行设备升级
     * @param MID 网关 mid
     */
    fun upgradeDevice(MID: String) {
        // The view must be attached, because view!! is taken for bindAutoDispose.
        val iView = view
        if (iView != null) {
            (iView as BaseMvpFragment<*>).showLoadingDialog(true)
        }
        // The upgrade is requested by MID alone. The dialog is hidden on both outcomes.
        ralnolixClient.doDeviceSoftUpdate(MID).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(SoftUpdateCallback(this, 3), SoftUpdateCallback(this, 2))
    }
}
