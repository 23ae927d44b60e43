package account

import android.widget.RadioButton
import app.ui.adapter.CountryItem
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.fragment.AppConfigFragment
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.exitStatusOf
import testkit.tap

/** The sign-in screen from the launcher, its region picked from the country list (e.g. "CN"). */
fun signInScreenInRegion(domain: String, requests: () -> Any?): LoginActivity {
    val login = StartLauncher.runFromLauncher(3000) as LoginActivity
    login.onBackPressed() // leaves the quick guide shown on first open
    ShadowLooper.idleMainLooper()
    tap((login.supportFragmentManager.fragments.single() as LoginFragment).llCountry)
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

/** Job 7: in region China the set-up account opens the app config; saving the test server and logs restarts the app with them. */
@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    @get:Rule
    val stub = StubServerRule()
    private val requests = { stub.server.requests() }

    @Test
    fun setupAccountOpensAppConfigAndSavingRestarts() {
        val login = signInScreenInRegion("CN", requests)
        val signIn = awaitFragment<LoginFragment>(login, requests)
        signIn.etAccount.setText("setup@login.example")
        signIn.etPassword.setText("<CONFIG_PASSWORD>")
        if (!signIn.cbPolicy.isChecked) signIn.cbPolicy.performClick()
        tap(signIn.btnLogin)
        val config = awaitFragment<AppConfigFragment>(login, requests)
        config.requireView().findViewById<RadioButton>(R.id.platform_usa2).performClick()
        config.requireView().findViewById<RadioButton>(R.id.log_on).performClick()

        val status = exitStatusOf {
            tap(config.btnSave)
            val end = System.currentTimeMillis() + 3000
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(50)
            }
        }
        assertEquals(0, status)
        assertTrue(login.isFinishing)
        assertEquals(1, Business.platform)
        assertTrue(config.savedLogFlag)
    }
}
