package presenters

import app.presenter.BasePresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.base.BaseMvpFragment

/**
 * Answers of the HWG004WRF settings requests that need only the presenter's page. Kind 6 is the
 * manual-timing success (a toast); every other kind (2, 4, 8) is a failed request: the server's
 * message, or the unknown-error text for any other error. Each kind hides the loading dialog.
 */
class PresenterHandler(val presenter: BasePresenter<*>, val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        val page = presenter.view as? BaseMvpFragment<*>
        page?.hideLoading()
        when {
            kind == 6 -> AppUtils.showToast(LocaleText.getText(StringKey.MANUAL_TIMING_SUC_HINT))
            result is ApiException -> AppUtils.showToast(result.displayMessage)
            else -> AppUtils.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR))
        }
    }
}
