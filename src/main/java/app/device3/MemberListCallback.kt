/*
 * Handles the result of a member-list request. Kind 0 treats the result as the member list and
 * updates the member fragment, and any other kind treats it as a failure and shows a toast. Both
 * paths hide the loading indicator first, so it is cleared even when the fragment is gone.
 */
package app.device3

import org.greenrobot.eventbus.EventBus

import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment

class MemberListCallback(
    val owner: MemberListPresenter,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val t = result as Optional<ArrayList<Member>>
                this.owner.viewRef?.hideLoading()
                val list = t.get()
                val fragment = this.owner.viewRef as MemberListFragment?
                if (fragment != null) {
                    // This account is left out of the shown member list
                    val tempList = ArrayList<Member>().apply {
                        // Members whose email equals one fixed address are skipped, and all others
                        // keep their order.
                        list.forEach { member ->
                            if (member.email != "reviewer@mail.example") {
                                add(member)
                            }
                        }
                    }
                    // newList is a separate copy, and the fragment field and the adapter share
                    // this same instance.
                    val newList = ArrayList<Member>()
                    tempList.toCollection(newList)
                    fragment.members = newList
                    fragment.memberAdapter.setItems(newList)
                    // Posted only when the fragment is present, and it carries the unfiltered
                    // list.
                    EventBus.getDefault().post(EventMsg().apply {
                        mode = "multi"
                        action = Action.UPDATE_MEMBER_COMPLETE
                        data1 = list
                    })
                }
            }
            else -> {

                val throwable = result as Throwable
                this.owner.viewRef?.hideLoading()
                // API errors show their own display message; anything else is logged with the
                // owner's tag, and a generic localized message is shown.
                if (throwable is ApiException) {
                    this.owner.viewRef?.showToast(throwable.displayMessage)
                } else {
                    com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.logThrowable(throwable, Logger2, this.owner.tag)
                    this.owner.viewRef?.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
        }
    }
}
