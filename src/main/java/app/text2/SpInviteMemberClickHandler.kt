/*
 * Handles clicks on the invite-member screen, with kind selecting the action. Kind 0 navigates
 * back. Kind 1 hides the keyboard and opens the country list with launcher_type 1. Any other kind
 * checks whether the typed account already belongs to the fragment's members. If it does, an
 * "already exists" toast is shown. Otherwise InviteMemberPresenter sends the invite with the last
 * area code, and its Disposable is stored in fragment.disposable.
 */
package app.text2

import android.os.Bundle
import android.util.Patterns
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.bean.Member
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInviteMemberFragment
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment
import app.device3.InviteMemberPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

class SpInviteMemberClickHandler(
    private val fragment: SpInviteMemberFragment,
    private val kind: Int,
) : Function1<View, Unit> {
    override fun invoke(view: View) {
        when (kind) {
            0 -> fragment.goBack()
            1 -> {
                // The keyboard is hidden before the country list fragment is started.
                BaseFragment.hideKeyboard(fragment.etAccount)
                val bundle2 = Bundle()
                bundle2.putInt("launcher_type", 1)
                val countryListFragment = CountryListFragment()
                countryListFragment.arguments = bundle2
                fragment.startFragment(countryListFragment)
            }

            else -> {
                val replace = fragment.etAccount.text.toString()
                val lastAreaCode = Business.lastAreaCode
                val list = fragment.members
                // If members is null, flag stays false, so the invite is sent without a duplicate
                // check.
                var flag = false
                if (list != null) {
                    var flag2 = false
                    if (Patterns.EMAIL_ADDRESS.matcher(replace).matches()) {
                        @Suppress("UNCHECKED_CAST")
                        val members: Iterator<Member> = list.iterator() as Iterator<Member>
                        while (true) {
                            while (members.hasNext()) {
                                val next = members.next()
                                // The loop keeps scanning after a match, and flag only ever
                                // changes from false to true.
                                if (replace == next.email) {
                                    flag = true
                                }
                            }
                            break
                        }
                        flag2 = flag
                    } else {
                        // Phone numbers are compared together with the area code
                        val apply = "-" + replace
                        // With area code 86 and input 123, the left side is 86-123. The raw
                        // string, after trimIndent removes its blank edge lines and indent,
                        // becomes 86- plus the member's phone, so the match reduces to the phone
                        // equalling the input.
                        repeat(list.size) { index ->
                            if (lastAreaCode + apply == """
                                $lastAreaCode-${(list.get(index) as Member).phone}
                                """.trimIndent()
                            ) {
                                flag2 = true
                            }
                        }
                    }
                    // flag now holds the result of whichever branch ran.
                    flag = flag2
                }
                if (!flag) {
                    val presenter = fragment.getPresenter()
                    val presenter2: InviteMemberPresenter = presenter as InviteMemberPresenter
                    // The account text is read again here rather than reusing replace. The
                    // returned Disposable is kept on the fragment.
                    fragment.disposable = presenter2.inviteMember(fragment.etAccount.text.toString(), Business.lastAreaCode)
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.MEMBER_INVITE_MEMBER_EXIST))
                }
            }
        }
    }
}
