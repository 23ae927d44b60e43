package app.callback

import app.device3.FunctionConsumer
import app.device3.HomeListCallback
import app.device3.InvitePresenter
import app.text.UiHelpers
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.InviteHomeBean
import com.lorrotor.ralnolix.msg.Action

/**
 * The server took the answer ([acceptFlag] 1 accepts, 0 declines) to [invite]: loading ends, the
 * invitation leaves the pending list, the home screen is told to sync invitations and the homes are
 * loaded again (HomeListCallback 0 and 1 take the answer), so an accepted home joins the list.
 * [kind] tells the instances apart.
 */
class InviteResultHandler(
    val invite: InviteHomeBean,
    val acceptFlag: Int,
    val presenter: InvitePresenter,
    val kind: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
        Business.inviteHomeList.removeAll { it.hid == invite.hid }
        val eventMsg = GatewayHelper.createEventMsg("HomeFragment")
        UiHelpers.setActionAndPost(eventMsg, Action.SYNC_INVITE_NOTICE, eventMsg)
        presenter.client.getHomeList().configuration().`as`((presenter.view as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(FunctionConsumer(0, HomeListCallback(presenter, 0)), FunctionConsumer(1, HomeListCallback(presenter, 1)))
    }
}
