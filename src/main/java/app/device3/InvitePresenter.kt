/*
 * Sends the user's answer to a home invitation. handleInvite shows loading, then posts the
 * acceptance flag and the invite id to doInvite, bound to the fragment's lifecycle. The success
 * handler gets the invite and the flag, and errors go to a separate handler.
 */
package app.device3

import app.presenter.BasePresenter
import app.callback.InviteResultHandler
import app.base.EmptyMarkerY as InviteHomeView
import app.log.LogTag
import app.device3.FunctionConsumer as InviteConsumer
import app.device3.HomeListCallback as InviteErrorHandler
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.RalnolixClient
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.InviteHomeBean
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class InvitePresenter : BasePresenter<InviteHomeView>(2, false) {

    val model = LogTag()
    /**
     * The client is built once, when the presenter is created, with the token present at that
     * moment; later changes to Business.mToken do not reach it.
     */
    val client: RalnolixClient = ServiceGenerator.createRalnolixService(Business.mToken)

    fun handleInvite(acceptFlag: Int, invite: InviteHomeBean) {
        (view as BaseMvpFragment<*>?)?.showLoadingDialog(true)

        val json = JSONObject()
        json.put("acceptFlag", acceptFlag)
        json.put("id", invite.id)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        client.doInvite(body).configuration()
            .`as`((view!! as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(
                InviteConsumer(13, InviteResultHandler(invite, acceptFlag, this, 12)),
                InviteConsumer(14, InviteErrorHandler(this, 2))
            )
    }
}
