/*
 * Index 0 goes back. Any other index opens the invite screen for the owner or a member with
 * rightCode 1, unless the list already holds the maximum number of members.
 */
package app.listener.click

import android.os.Bundle
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.ui.fragment.home.InviteMemberFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment

class MemberListClickHandler(
    val fragment: MemberListFragment,
    val caseIndex: Int
) : (Any?) -> Unit {

    override fun invoke(it: Any?) {
        when (caseIndex) {
            0 -> {
                fragment.goBack()
                return
            }
            else -> {
                if (Business.mSettingHome != null && (Business.mSettingHome?.owner == 1 || Business.mSettingHome?.rightCode == 1)) {
                    // The cap is 100 members, so 99 members still opens the invite screen and 100
                    // shows the hint toast.
                    if (!fragment.members.isEmpty() && fragment.members.size >= 100) {
                        AppUtils.showToast(LocaleText.getText(StringKey.MEMBER_SIZE_MAX_HINT))
                    } else {
                        fragment.startFragment(InviteMemberFragment().apply {
                            arguments = Bundle().apply {
                                // clone gives a shallow copy, so the invite screen gets its own
                                // list object while sharing the same Member instances.
                                putParcelableArrayList("members", fragment.members.clone() as ArrayList<Member>)
                            }
                        })
                    }
                }
                return
            }
        }
    }
}
