package start

import app.dialog.InfoDialog
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import com.lorrotor.ralnolix.ui.fragment.login.CountryListFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.assertUsable
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.startPage
import testkit.touch

/**
 * On a phone of 360 x 740 dp, a new user walks by touch from the launcher: the quick guide, the sign-in form,
 * its region list, the try-out dialog, sign-in and each tab of the main screen. Each screen's shown controls and texts have a size,
 * lie on the screen and take their own touches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScreenWalkTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun walkFromTheLauncherByTouch() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(uid, "Lakeside", "Europe/Berlin")
        server.addDevice(hid, """{"name":"Front gateway","deviceName":"gw1","productKey":"pk1","enabled":1}""")
        val login = StartLauncher.runFromLauncher(3000) as LoginActivity
        val requests = { StartLauncher.describe(login) }
        assertUsable(login.window.decorView, "quick-guide")
        touch(login.findViewById(R.id.btn_back))
        val form = awaitFragment<LoginFragment>(login, requests)
        assertUsable(login.window.decorView, "sign-in")

        touch(form.llCountry)
        awaitFragment<CountryListFragment>(login, requests)
        assertUsable(login.window.decorView, "regions")
        login.onBackPressed()
        ShadowLooper.idleMainLooper()

        val signIn = awaitFragment<LoginFragment>(login, requests)
        touch(signIn.btnTryOut)
        val tryOut = ShadowDialog.getLatestDialog() as InfoDialog
        assertUsable(tryOut.window!!.decorView, "try-out")
        touch(tryOut.cancelButton)
        signIn.etAccount.setText("ann@example.com")
        signIn.etPassword.setText("secret12")
        touch(signIn.cbPolicy)
        touch(signIn.btnLogin)
        val main = startPage(nextStarted(login, 5000)!!) as MainActivity
        val tabs = main.supportFragmentManager.fragments.single() as MainFragment
        awaitTrue(requests) { tabs.childFragmentManager.fragments.any { it is HomeFragment && it.isResumed } }
        // A home with devices opens under the guide to its add button, until its OK.
        touch(tabs.addGuideView.findViewById(R.id.btnOK))
        assertUsable(main.window.decorView, "home")
        for ((button, name) in listOf(tabs.rbPlan to "plan", tabs.rbSmart to "smart", tabs.rbEvent to "events", tabs.rbMe to "me")) {
            touch(button)
            assertUsable(main.window.decorView, name)
        }
    }
}
