/*
 * Index 0 goes back. Any other index checks the typed account against fragment.memberList and then
 * either starts the invite through InviteMemberPresenter or shows a toast that the member already
 * exists.
 */
package app.listener.click

import android.util.Patterns
import app.device3.InviteMemberPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.home.InviteMemberFragment

class InviteMemberClickHandler(
    val fragment: InviteMemberFragment,
    val caseIndex: Int
) : (Any?) -> Unit {

    override fun invoke(it: Any?) {
        when (caseIndex) {
            0 -> {
                fragment.goBack()
                return
            }
            else -> {
                val account = fragment.etAccount.text.toString()
                val regId = Business.lastAreaCode
                var exist = false
                val allMemberList = fragment.memberList
                // When memberList is null, no duplicate check is made and the invite is sent
                // directly.
                if (allMemberList != null) {
                    // An account that matches the email pattern is compared by email; anything
                    // else is treated as a phone number.
                    if (Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
                        for (member in allMemberList) {
                            if (account == member.email) {
                                exist = true
                            }
                        }
                    } else {
                        // compare as "<area code>-<phone>"
                        val uphoneAreaCode = regId + "-" + account
                        // Both sides get the same regId prefix, so this matches exactly when
                        // member.phone equals the account. For example, "5550100" equals "5550100"
                        // giving "1-5550100" on both sides.
                        for (member in allMemberList) {
                            if (uphoneAreaCode == regId + "-" + member.phone) {
                                exist = true
                            }
                        }
                    }
                }
                if (!exist) {
                    val presenter = fragment.presenter as InviteMemberPresenter
                    // The account text is read again from the field, and the returned Disposable
                    // is stored on the fragment.
                    fragment.disposable = presenter.inviteMember(fragment.etAccount.text.toString(), Business
                        .lastAreaCode)
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.MEMBER_INVITE_MEMBER_EXIST))
                }
                return
            }
        }
    }
}
