package testkit

import android.content.Intent
import app.dialog.InfoDialog
import app.ui.adapter.CountryItem
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher

/** The sign-in screen from the launcher, past the quick guide shown on first open. */
fun openSignInScreen(): Pair<LoginActivity, LoginFragment> {
    val login = StartLauncher.runFromLauncher(3000) as LoginActivity
    login.onBackPressed() // leaves the quick guide shown on first open
    ShadowLooper.idleMainLooper()
    return login to login.supportFragmentManager.fragments.single() as LoginFragment
}

/** Types the account and password into the sign-in form, accepts the policy and presses sign-in. */
fun submitSignInForm(form: LoginFragment, account: String, password: String) {
    form.etAccount.setText(account)
    form.etPassword.setText(password)
    form.cbPolicy.performClick()
    form.btnLogin.performClick()
}

/** The sign-in screen from the launcher, its region picked from the country list (e.g. "CN"). */
fun signInScreenInRegion(domain: String, requests: () -> Any?): LoginActivity {
    val (login, form) = openSignInScreen()
    tap(form.llCountry)
    val countries = awaitFragment<CountryListFragment>(login, requests)
    var row = -1
    awaitTrue(requests) {
        row = countries.countryAdapter?.countries?.indexOfFirst { (it as? CountryItem)?.country?.domainAbbreviation == domain } ?: -1
        row >= 0
    }
    Thread.sleep(510)
    countries.lvCountry.performItemClick(countries.countryAdapter!!.getView(row, null, countries.lvCountry), row, 0)
    awaitFragment<LoginFragment>(login, requests)
    return login
}

/** "Try out" on the sign-in screen, confirmed in its dialog: returns the main screen's intent the guest sign-in starts. */
fun tryOutAsGuest(login: LoginActivity, requests: () -> Any?): Intent? {
    tap(awaitFragment<LoginFragment>(login, requests).btnTryOut)
    (ShadowDialog.getLatestDialog() as InfoDialog).confirmButton.performClick()
    return nextStarted(login, 5000)
}
