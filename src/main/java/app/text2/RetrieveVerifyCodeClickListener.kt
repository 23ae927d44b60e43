/*
 * Turns a click on the password retrieval code page into one action chosen by the type fixed at
 * construction: resending a code, explaining a missing email, checking the typed code, or going
 * back. Presenter calls all pass 1 as their first argument and store their result in the
 * fragment's disposable.
 */
package app.text2

import android.view.View

import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpRetrieveVerifyCodeFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

import app.device3.AccountVerifyPresenter

import app.gateway.ViewHelpers
import app.util2.LocaleText
import app.util2.StringKey

/** Click handlers of the password retrieval code page; [type] selects which control was clicked. */
class RetrieveVerifyCodeClickListener(val fragment: SpRetrieveVerifyCodeFragment, val type: Int) : (View) -> Unit {
    override fun invoke(v: View) {
        when (type) {
            0 -> {
                BaseFragment.hideKeyboard(fragment.codeView)
                fragment.disposable =
                    (fragment.presenter as AccountVerifyPresenter).sendVerificationCode(1, fragment.account)
            }
            1 -> {
                val dialogBuilder = HintDialog.DialogBuilder(fragment.hostContext)
                // The localized hint has its [email_address] placeholder replaced by the
                // fragment's target email before the dialog is shown.
                dialogBuilder.setMessage(LocaleText.getText(StringKey.RETRIEVE_NO_EMAIL_VERIFY_CODE_HINT).replace("[email_address]", fragment.targetEmail))
                ViewHelpers.showHintDialog(StringKey.BUTTON_CONFIRM_TEXT, dialogBuilder, false)
            }
            // Any type other than 0, 1 or 2 falls through to navigating back.
            2 -> fragment.disposable =
                (fragment.presenter as AccountVerifyPresenter).verifyCode(1, fragment.codeView.editContent, fragment.account)
            else -> fragment.navigateBack()
        }
    }
}
