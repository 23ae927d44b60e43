/*
 * Click callback for an invitation row: it reaches the HomeManagementFragment through the owner's
 * dispatcher and hands the invitation to that fragment's presenter, with kind choosing the first
 * argument of handleInvite.
 */
package app.ui.adapter

import android.view.View
import app.bus.ActionDispatcher
import app.device3.InvitePresenter
import com.lorrotor.ralnolix.bean.InviteHomeBean
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment

class HomeManagementAction(
    val owner: AddDeviceOwner,
    val invite: InviteHomeBean,
    index: Int,
    val kind: Int
) : Function1<View, Unit> {
    /**
     * Kind 0 passes 1 to handleInvite and every other kind passes 0. If there is no dispatcher,
     * nothing happens; a target or presenter of another type throws on the cast.
     */
    override fun invoke(v: View) {
        when (this.kind) {
            0 -> {
                val dispatcher = owner.dispatcher as ActionDispatcher?
                if (dispatcher != null) {
                    val fragment: HomeManagementFragment = dispatcher.target as HomeManagementFragment
                    (fragment.getPresenter() as InvitePresenter).handleInvite(1, invite)
                }
            }
            else -> {
                val dispatcher = owner.dispatcher as ActionDispatcher?
                if (dispatcher != null) {
                    val fragment: HomeManagementFragment = dispatcher.target as HomeManagementFragment
                    (fragment.getPresenter() as InvitePresenter).handleInvite(0, invite)
                }
            }
        }
    }
}
