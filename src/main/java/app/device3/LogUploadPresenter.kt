package app.device3

import app.base.AddDeviceCallbackB
import app.context.AppContextHolder
import app.presenter.BasePresenter

/**
 * Declares no methods and only owns an AppContextHolder built with 0.
 */
class LogUploadPresenter() : BasePresenter<AddDeviceCallbackB?>(2, false) {
    val appContextHolder = AppContextHolder(0)
}
