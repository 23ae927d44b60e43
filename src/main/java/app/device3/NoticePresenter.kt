/*
 * Updates the user's notice setting on the Ralnolix service. setUserNotice shows the loading
 * dialog and sends {"notice": notice} as a JSON body built by GatewayHelper.jsonRequestBody. Its
 * subscription is bound to the attached fragment's lifecycle, and view!! throws if no view is
 * attached.
 */
package app.device3

import app.action.ActionDispatcher
import app.base.EmptyMarkerAw
import app.log.LogTag
import app.dialog.ActionCallback
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONObject

class NoticePresenter : BasePresenter<EmptyMarkerAw>(2, false) {

    val logUpload = LogTag()

    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun setUserNotice(notice: Int) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)
        val json = JSONObject()

        json.put("notice", notice)

        val requestBody = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.jsonRequestBody(
            json,
            "toString(...)",
            RequestBody.Companion,
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
        val observable = client.setUser(requestBody).configuration()
        val observableObserver = observable.`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
        // The success dispatcher receives the notice value that was sent, along with this
        // presenter.
        val onSuccess = ActionDispatcher(notice, 18, this)
        val onError = ActionCallback(this, 19)
        // Both consumers are wrapped in SwitchConsumer3 with their own selectors, 20 for success
        // and 21 for error.
        observableObserver.subscribe(
            SwitchConsumer3(20, onSuccess),
            SwitchConsumer3(21, onError)
        )
    }
}
