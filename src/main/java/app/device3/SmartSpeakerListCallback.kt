/*
 * Delivers the outcome of a smart speaker list request to the fragment behind presenter.view: kind
 * 0 receives an Optional holding a list of SmartSpeakerBean, and any other kind receives a
 * Throwable. Both kinds hide loading first, and a detached view skips every update.
 */
package app.device3

import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.SmartSpeakerListFragment
import com.lorrotor.ralnolix.bean.SmartSpeakerBean as SpeakerBean

class SmartSpeakerListCallback(
    val presenter: SmartSpeakerListPresenter,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(receiver: Any?) {
        when (kind) {
            0 -> {
                val optional = receiver as Optional<*>
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                val response = optional.get() as ArrayList<SpeakerBean>
                (presenter.view as SmartSpeakerListFragment?)?.apply {
                    // The cast does not copy, so speakerList and the adapter share this one list
                    // instance.
                    @Suppress("UNCHECKED_CAST")
                    speakerList = response as ArrayList<Any>
                    adapter!!.items = response
                    adapter!!.notifyDataSetChanged()
                }
            }
            else -> {
                val throwable = receiver as Throwable
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                // An ApiException's text is shown as it is, and other throwables are logged with
                // the presenter's tag under the generic text. The list shown before stays as it
                // was.
                if (throwable is ApiException) {
                    (presenter.view as BaseMvpFragment<*>?)?.showErrorMessage(throwable.displayMessage)
                } else {
                    GatewayHelper.logThrowable(throwable, Logger2, presenter.tag)
                    (presenter.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
        }

    }
}
