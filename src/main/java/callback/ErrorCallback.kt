package callback

import app.presenter.BasePresenter
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.base.BaseMvpFragment

/**
 * A failed request of a settings screen: loading ends and the server's message, or the
 * unknown-error text, is shown.
 */
class ErrorCallback(private val presenter: BasePresenter<*>, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(error: Any?) {
        val fragment = presenter.view as BaseMvpFragment<*>?
        fragment?.hideLoading()
        if (error is ApiException) {
            fragment?.showErrorMessage(error.displayMessage)
        } else {
            Logger2.logError(presenter.tag, error.toString())
            fragment?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
        }
    }
}
