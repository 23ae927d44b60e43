package app.device3

import app.base.EmptyMarkerF
import app.context.AppContextHolder
import app.presenter.BasePresenter

/**
 * Declares no methods and only owns an AppContextHolder built with 0.
 */
class LogUploadPresenter() : BasePresenter<EmptyMarkerF?>(2, false) {
    val appContextHolder = AppContextHolder(0)

    /** The temporary e-mail was saved: the user takes it and the screen returns to account settings. */
    fun onSetUserResult(result: Any?, email: String) {
        val fragment = view as? com.lorrotor.ralnolix.base.BaseMvpFragment<*>
        fragment?.hideLoading()
        com.lorrotor.ralnolix.api.Business.mUser?.tmpEmail = email
        fragment?.popBackStack(com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment::class.java)
    }

    /** The save failed: the server's message, or the unknown-error text, is shown. */
    fun onSetUserError(error: Throwable) {
        val fragment = view as? com.lorrotor.ralnolix.base.BaseMvpFragment<*>
        fragment?.hideLoading()
        if (error is com.lorrotor.ralnolix.api.http.exception.ApiException) {
            fragment?.showErrorMessage(error.displayMessage)
        } else {
            fragment?.showErrorMessage(app.util2.LocaleText.getText(app.util2.StringKey.UNKNOWN_ERROR))
        }
    }
}
