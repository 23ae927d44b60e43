package app.device3

import app.mvp.ViewRef
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.exception.ApiException

/**
 * Replies to DevicePresenter's requests, by kind. 0: cancelAddDevice went through, the loading
 * closes. 1: it failed; the loading closes and the server's text (or the unknown-error text)
 * shows. 2 and 3: the wired gateway's notificationSubDevice went through or failed, which is only
 * logged; the add flow goes on either way.
 */
class PresenterAction(private val presenter: DevicePresenter, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val view = presenter.view as ViewRef?
        when (kind) {
            0 -> view?.hideLoading()
            1 -> {
                view?.hideLoading()
                val message = if (p1 is ApiException) p1.displayMessage else LocaleText.getText(StringKey.UNKNOWN_ERROR)
                view?.showMessage(message)
            }
            2 -> Logger2.logError(presenter.tag, "notificationSubDevice done")
            else -> Logger2.logError(presenter.tag, "notificationSubDevice failed: " + (p1 as Throwable?)?.message)
        }
    }
}
