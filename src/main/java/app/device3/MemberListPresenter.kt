/*
 * Loads the member list of the current setting home and reports it to the view. Success goes to
 * MemberListCallback kind 0 and errors to kind 1, each wrapped in a ResultConsumer.
 */
package app.device3

import app.contract.MemberListView
import app.presenter.BasePresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.ServiceGenerator
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment

class MemberListPresenter(role: Int, isPHome: Boolean) : BasePresenter<MemberListView>(role, isPHome) {
    fun fetchMembers(display: Boolean) {
        // The display flag controls only the loading dialog; the request is sent either way.
        if (display) {
            val fragment = this.view
            if (fragment != null) {
                (fragment as BaseMvpFragment<*>).showLoadingDialog(true)
            }
        }
        val ralnolixService = ServiceGenerator.createRalnolixService(Business.mToken)
        // With no setting home, an empty hid is sent rather than skipping the request.
        val hid = Business.mSettingHome?.hid ?: ""
        val compose = ralnolixService.getMemberList(hid).configuration()
        // Requires an attached view; a null view throws before the request is subscribed.
        val presenter = this.view!!
        val memberscallback = MemberListCallback(this, 0)
        val memberscallback2 = MemberListCallback(this, 1)
        compose.`as`((presenter as BaseMvpFragment<*>).bindAutoDispose())
            .subscribe(ResultConsumer(26, memberscallback), ResultConsumer(27, memberscallback2))
    }
}
