/*
 * Dispatches clicks on the account-retrieval screen by a fixed action code: picking a country,
 * confirming the entered account, going back, or clearing the input. Confirming copies the edit
 * text into the fragment's account before the presenter call, so the request and later screens see
 * the same value.
 */
package app.login.handlers

import android.os.Bundle
import android.view.View
import app.device3.VerificationCodePresenter
import com.lorrotor.ralnolix.base.BaseFragment
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment
import com.lorrotor.ralnolix.ui.fragment.login.RetrieveFragment

class RetrieveClickHandler(
    val fragment: RetrieveFragment,
    val action: Int,
) : (View) -> Unit {

    companion object {
        private const val ACTION_SELECT_COUNTRY = 0
        private const val ACTION_CONFIRM = 1
        private const val ACTION_BACK = 2
    }

    override fun invoke(view: View) {
        when (action) {
            ACTION_SELECT_COUNTRY -> {
                BaseFragment.hideKeyboard(fragment.accountEditText)
                val bundle = Bundle()
                // Launcher type 1 is the only argument the country list receives from this screen.
                bundle.putInt("launcher_type", 1)
                val countryListFragment = CountryListFragment()
                countryListFragment.arguments = bundle
                fragment.startFragment(countryListFragment)
            }
            ACTION_CONFIRM -> {
                BaseFragment.hideKeyboard(fragment.accountEditText)
                // The text is read at the moment of confirming and is not checked here, so an
                // empty field is sent as an empty string.
                fragment.account = fragment.accountEditText.text.toString()
                // Mode 1 matches the value that the retrieve verify-code handler passes when it
                // resends.
                fragment.disposable =
                    (fragment.presenter as VerificationCodePresenter).sendVerificationCode(1, fragment.account)
            }
            ACTION_BACK -> fragment.popBackStack()
            // Any other action clears the account input.
            else -> fragment.accountEditText.text.clear()
        }
    }
}
