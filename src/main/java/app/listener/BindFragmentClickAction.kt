/*
 * Click handler for the bind screen, with the branch chosen by mode. Mode 0 requests a
 * verification code for the typed account, mode 1 goes to the temporary email page or back to it,
 * mode 2 clears the input, and any other mode goes back.
 */
package app.listener

import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.account.BindFragment
import com.lorrotor.ralnolix.ui.fragment.account.TemporaryEmailAddressFragment
import app.device3.VerifyCodePresenter

class BindFragmentClickAction (
    private val fragment: BindFragment,
    private val mode: Int
) : (View) -> Unit {

    override fun invoke(v: View) {
        when (mode) {
            0 -> {
                // Code type 4 is used while changing an existing binding and 3 for a new one;
                // BindVerifyCodeClickAction follows the same rule.
                val bindType = if (fragment.changingBindAccount) 4 else 3
                val presenter = fragment.presenter as VerifyCodePresenter
                presenter.sendVerificationCode(
                    bindType,
                    fragment.accountInput.text.toString(),
                    fragment.tempSign,
                )
            }
            1 -> {
                // requireArguments throws if the fragment has no arguments. When this screen was
                // opened from the temporary email page, going back returns there instead of
                // stacking a second copy.
                if (fragment.requireArguments().getBoolean("isFromTemporary", false)) {
                    fragment.goBack()
                } else {
                    val bundle = Bundle()
                    // Marks the new page as opened from this screen, which is the flag that page
                    // can check.
                    bundle.putBoolean("isFromBind", true)
                    val temporaryEmailFragment = TemporaryEmailAddressFragment()
                    temporaryEmailFragment.arguments = bundle
                    fragment.startFragment(temporaryEmailFragment)
                }
            }
            2 -> fragment.accountInput.text.clear()
            else -> fragment.goBack()
        }
    }
}
