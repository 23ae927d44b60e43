/*
 * Handles request outcomes for SubDeviceStylePresenter, chosen by the mode given at construction.
 * Mode 1 treats its argument as a String and passes it to the view's notifyMessage before hiding
 * loading. Every other mode treats its argument as a Throwable, hides loading and shows an error.
 */
package app.device3

import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.base.BaseMvpFragment

class SubDeviceCallback(private val presenter: SubDeviceStylePresenter, private val mode: Int): (Any?) -> Unit {
            override fun invoke(e: Any?) {
                when (mode) {
                    0 -> {
                        // Casting fails with ClassCastException if a non-Throwable arrives in a
                        // mode other than 1, just as a non-String fails in mode 1.
                        val throwable = e as Throwable
                        (presenter.mView as BaseMvpFragment<*>?)?.hideLoading()
                        // ApiException brings its own displayMessage. Any other error is logged
                        // via GatewayHelper under the presenter's tag and replaced by the
                        // localized unknown-error text.
                        if (throwable is ApiException) {
                            (presenter.mView as BaseMvpFragment<*>?)?.showErrorMessage(throwable.displayMessage)
                        } else {
                            GatewayHelper.logThrowable(throwable, Logger2, presenter.tag)
                            (presenter.mView as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                        }
                    }
                    1 -> {
                        val url = e as String
                        presenter.mView?.notifyMessage(url)
                        (presenter.mView as BaseMvpFragment<*>?)?.hideLoading()
                    }
                    else -> {
                        val throwable = e as Throwable
                        (presenter.mView as BaseMvpFragment<*>?)?.hideLoading()
                        if (throwable is ApiException) {
                            (presenter.mView as BaseMvpFragment<*>?)?.showErrorMessage(throwable.displayMessage)
                        } else {
                            GatewayHelper.logThrowable(throwable, Logger2, presenter.tag)
                            (presenter.mView as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                        }
                    }
                }
            }
        }
