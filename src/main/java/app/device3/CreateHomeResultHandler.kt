/*
 * Handles the result of creating a home, with kind 0 taking the success path and any other kind
 * the failure path. On success, if AppUtils.findTimeZone cannot resolve the device's default time
 * zone, it first reports that zone to the server, then hands the Home to the CreateHomeFragment.
 * On failure it hides loading and shows a toast.
 */
package app.device3

import app.util2.AppUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class CreateHomeResultHandler(
    @JvmField val outer: ReceiverPresenter,
    @JvmField val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val home = (p1 as Optional<*>).get() as Home
                val view = outer.view
                // With no attached view the result is dropped, and the loading indicator is not
                // hidden.
                if (view != null) {
                    val fragment = view as CreateHomeFragment
                    // The fragment's own presenter drives the report and its callbacks, so the
                    // fragment must hold a ReceiverPresenter or the cast throws.
                    val presenter = fragment.presenter as ReceiverPresenter
                    val id = TimeZone.getDefault().id
                    // a time zone the platform knows needs no report
                    if (AppUtils.findTimeZone(id) != null) {
                        presenter.view?.hideLoading()
                        val createView = presenter.view
                        if (createView != null) {
                            (createView as CreateHomeFragment).onHomeCreated(home)
                            return
                        }
                    }
                    // The report uses a client carrying Business.mToken, and its desc is the fixed
                    // message text with the zone id appended.
                    val client = ServiceGenerator.createRalnolixService(Business.mToken)
                    val json = JSONObject()
                    json.put("appCode", "2")
                    json.put(
                        "desc",
                        "\u7528\u6237\u624b\u673a\u65f6\u533a\u4e0e\u5e73\u53f0\u65f6\u533a\u6570\u636e\u65e0\u6cd5\u6210\u529f\u5339\u914d,\u5f02\u5e38\u65f6\u533a:"
                            .plus(id)
                    )
                    json.put("type", 1)
                    val body = json.toString().toRequestBody(
                        "application/json; charset=utf-8".toMediaTypeOrNull()
                    )
                    // Both the success and the error callback hide loading and deliver the home,
                    // so a failed report never blocks home creation.
                    client
                        .reportException(body)
                        .configuration()
                        .`as`(presenter.view!!.bindAutoDispose())
                        .subscribe(
                            {
                                presenter.view?.hideLoading()
                                (presenter.view as CreateHomeFragment?)?.onHomeCreated(home)
                            },
                            {
                                presenter.view?.hideLoading()
                                (presenter.view as CreateHomeFragment?)?.onHomeCreated(home)
                            }
                        )
                }
            }

            else -> {
                val error = p1 as Throwable
                outer.view?.hideLoading()
                // ApiException text is shown as is; other errors are logged, and the user sees the
                // localized UNKNOWN_ERROR text.
                if (error is ApiException) {
                    outer.view?.showToast(error.displayMessage)
                } else {
                    GatewayHelper.logThrowable(error, Logger2, outer.tag)
                    outer.view?.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
        }

    }
}
