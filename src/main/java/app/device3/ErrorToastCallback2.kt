package app.device3

import app.presenter.BasePresenter
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.base.BaseMvpFragment

/**
 * Error of a sub-device request ([index] tells which one; all behave alike): loading ends, an
 * ApiException shows its own message, anything else is logged and shows the generic text.
 */
class ErrorToastCallback2(val presenter: BasePresenter<*>, val index: Int) : Function1<Any?, Any?>, io.reactivex.functions.Consumer<Any?> {
    override fun accept(value: Any?) {
        invoke(value)
    }

    override fun invoke(p1: Any?): Any? {
        val error = p1 as Throwable
        val view = presenter.view as BaseMvpFragment<*>?
        view?.hideLoading()
        if (error is ApiException) {
            view?.showErrorMessage(error.displayMessage)
        } else {
            GatewayHelper.logThrowable(error, Logger2.instance, presenter.tag)
            view?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
        }
        return Unit
    }
}
