/*
 * Handles one outcome of a background-list request for the fragment behind presenter.view: kind 0
 * receives an Optional holding a list of BackgroundListBean, and any other kind receives a
 * Throwable. Every view call uses a nullable cast, so when no view is attached the updates are
 * skipped.
 */
package app.device3

import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.BackgroundBean
import com.lorrotor.ralnolix.bean.BackgroundListBean
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment

class BackgroundSelectCallback(val presenter: ApiClientHolder, val kind: Int) :
    (Any?) -> Unit {
    override fun invoke(receiver: Any?) {
        when (kind) {
            0 -> {
                val result = (receiver as Optional<*>).get() as ArrayList<BackgroundListBean?>
                val isEmpty = result.isEmpty()
                // Only the first BackgroundListBean's list is shown, and an empty response still
                // passes an empty list to the fragment.
                if (!isEmpty) {
                    val view = presenter.view
                    (view as BackgroundSelectFragment?)?.updateBackgroundList(result[0]!!.list)
                } else {
                    val view = presenter.view
                    (view as BackgroundSelectFragment?)?.updateBackgroundList(ArrayList<BackgroundBean>())
                }
                val view = presenter.view
                (view as BaseMvpFragment<*>?)?.hideLoading()
            }
            else -> {
                val throwable = receiver as Throwable
                val view = presenter.view
                (view as BaseMvpFragment<*>?)?.hideLoading()
                // An ApiException's displayMessage is shown as it is, while any other throwable is
                // logged under the presenter's tag and replaced by the localized unknown-error
                // text.
                if (throwable is ApiException) {
                    (presenter.view as BaseMvpFragment<*>?)?.showErrorMessage(throwable.displayMessage)
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2, presenter.tag)
                    (presenter.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
                (presenter.view as BackgroundSelectFragment?)?.apply {
                    // After a failure the list holds only the defaults again, and both isModule
                    // branches hand that list to the adapter and redraw.
                    backgroundList!!.clear()
                    addDefaultBackgrounds()
                    if (isModule) {
                        adapter!!.items = backgroundList!!
                        adapter!!.notifyDataSetChanged()
                    } else {
                        adapter!!.items = backgroundList!!
                        adapter!!.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
