package app.presenter

import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import app.text.UiHelpers
import app.gateway.ViewHelpers
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.ParamVerResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action

/**
 * A presenter holds its screen in view while the screen lives; the screen sets it and clears it
 * when destroyed. role and isPHome are passed by the subclasses; nothing reads them.
 */
open class BasePresenter<V> @JvmOverloads constructor(role: Int = 2, isPHome: Boolean = false) {
    @JvmField
    var view: V? = null

    @JvmField
    val tag: String = javaClass.simpleName

    fun getView(): V? = view

    /** The view under the names the handlers read and set it by. */
    var mView: V? get() = view; set(value) { view = value }
    var viewRef: V? get() = view; set(value) { view = value }
    var callback: V? get() = view; set(value) { view = value }

    fun setView(view: V?) {
        this.view = view
    }

    /** The server client, built per use so each request carries the token current at that moment. */
    val api: RalnolixClient get() = ServiceGenerator.createRalnolixService(Business.mToken)

    /**
     * A main-device update the screen sent itself was accepted: the new param and home version are
     * kept, the device saved, and screens are told to refresh.
     */
    fun onSetDeviceResult(result: Optional<ParamVerResponse>, mid: String, param: String) {
        (view as BaseMvpFragment<*>?)?.hideLoading()
        Business.updateCurrentHomeParamVer(result.includeNull?.homeVersion)
        val mainDevice = Business.getMainDevice(mid)
        if (mainDevice != null) {
            mainDevice.param = param
            AppUtils.saveMainDevice(mainDevice)
        }
        val message = ViewHelpers.newModeMessage("multi")
        UiHelpers.setActionAndPost(message, Action.UPDATE_HOME_FRAGMENT, message)
    }

    /** ApiException messages go straight to the user; anything else shows a generic text. */
    fun onSetDeviceError(error: Throwable) {
        (view as BaseMvpFragment<*>?)?.hideLoading()
        (view as BaseMvpFragment<*>?)?.showErrorMessage(
            if (error is ApiException) error.displayMessage else LocaleText.getText(StringKey.UNKNOWN_ERROR)
        )
    }
}
