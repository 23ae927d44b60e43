/*
 * Handles the invite presenter's home-list results for a home-management fragment, with
 * callbackType choosing the branch. On success the returned homes replace Business.homeList, are
 * synced for the current UID, and a copy is handed to the fragment and its adapter.
 * Business.mSettingHome is then re-picked from the new list. Both error branches hide loading and
 * show either the ApiException text or, after logging, a generic message. The last branch also
 * posts an invite-notice sync for one error code. The view is re-read from the presenter at each
 * step and ignored when null.
 */
package app.device3

import app.base.EmptyMarkerY
import app.text.UiHelpers as EventHelpers
import app.support.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment

class HomeListCallback(val presenter: InvitePresenter, val callbackType: Int) :
    Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (callbackType) {
            0 -> {
                val optional = p1 as Optional<*>
                val v = presenter.view as EmptyMarkerY?
                if (v != null) {
                    (v as BaseMvpFragment<*>).hideLoading()
                }
                // includeNull is read instead of get, and a null result becomes an empty list, so
                // Business.homeList is non-null after this branch.
                val data = optional.includeNull as ArrayList<Home>?
                Business.homeList = if (data != null) data else ArrayList()
                AppUtils.syncHomes(
                    Business.UID,
                    Business.homeList
                )
                Business.setSubInfo()
                val v2 = presenter.view as EmptyMarkerY?
                if (v2 != null) {
                    // A shallow clone goes to the fragment and adapter, so later adds or removals
                    // on Business.homeList do not change what the adapter shows, though the Home
                    // objects themselves are shared.
                    val list = Business.homeList.clone() as ArrayList<Home>
                    // Throws ClassCastException if the view is some other EmptyMarkerY
                    // implementation.
                    val fragment = v2 as HomeManagementFragment
                    fragment.mHomeList = list
                    val adapter = fragment.homeAdapter
                    if (adapter != null) {
                        adapter.homes = list
                        adapter.notifyDataSetChanged()
                    }
                    // mSettingHome is re-pointed to the fresh Home object with the same hid, so it
                    // does not keep referring to an object from the old list.
                    if (Business.mSettingHome != null) {
                        val tempList = Business.homeList
                        val updatedList = ArrayList<Home>()
                        for (h in tempList) {
                            if (h.hid == Business.mSettingHome?.hid) updatedList.add(h)
                        }
                        for (home in updatedList) {
                            // A match whose homeVersion equals -1 is skipped and leaves the
                            // previous mSettingHome in place; if several homes share the hid, the
                            // last one that passes wins.
                            if (home.homeVersion == null || home.homeVersion != (-1).toLong()) {
                                Business.mSettingHome = home
                            }
                        }
                    }
                }
            }

            // Plain error branch that hides loading and shows either the API message or the logged
            // generic text, with no event posted.
            1 -> {
                val response = p1 as Throwable?
                val v = presenter.view as EmptyMarkerY?
                if (v != null) {
                    (v as BaseMvpFragment<*>).hideLoading()
                }
                if (response is ApiException) {
                    val v2 = presenter.view as EmptyMarkerY?
                    if (v2 != null) {
                        (v2 as BaseMvpFragment<*>).showMessage(response.displayMessage)
                    }
                } else {
                    GatewayHelper.logThrowable(response, Logger2, presenter.tag as String?)
                    val v2 = presenter.view as EmptyMarkerY?
                    if (v2 != null) {
                        (v2 as BaseMvpFragment<*>).showMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }

            else -> {
                val ex = p1 as Throwable?
                val v = presenter.view as EmptyMarkerY?
                if (v != null) {
                    (v as BaseMvpFragment<*>).hideLoading()
                }
                if (ex is ApiException) {
                    val v2 = presenter.view as EmptyMarkerY?
                    if (v2 != null) {
                        (v2 as BaseMvpFragment<*>).showMessage(ex.displayMessage)
                    }
                    // Besides showing the message, error code 2010 also posts SYNC_INVITE_NOTICE
                    // to HomeFragment, while other codes only show the message.
                    if (ex.code == 2010) {
                        val eventMsg = GatewayHelper.createEventMsg("HomeFragment")
                        EventHelpers.setActionAndPost(
                            eventMsg,
                            Action.SYNC_INVITE_NOTICE,
                            eventMsg
                        )
                    }
                } else {
                    GatewayHelper.logThrowable(ex, Logger2, presenter.tag as String?)
                    val v2 = presenter.view as EmptyMarkerY?
                    if (v2 != null) {
                        (v2 as BaseMvpFragment<*>).showMessage(
                            LocaleText.getText(
                                StringKey.UNKNOWN_ERROR
                            )
                        )
                    }
                }
            }
        }
    }
}
