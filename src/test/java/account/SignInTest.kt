package account

import app.dialog.InfoDialog
import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.home.CreateHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.ApiError
import testkit.StubServerRule
import testkit.nextStarted
import testkit.openSignInScreen
import testkit.submitSignInForm
import testkit.awaitFragment
import testkit.signInScreenInRegion
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment

/** From the sign-in screen reached from the launcher, an account with no home signs in to home creation, a wrong password stays there; a guest tries the app out; the region picked in the country list is shown. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun accountWithoutHomeSignsInToHomeCreation() {
        server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val (login, fragment) = openSignInScreen()
        // A newer model list at the server: sign-in loads and keeps it, then goes on.
        server.setDeviceModels("""{"models":[{"model":"HWG007WRF","modelCode":260,"productCode":1,"portNumber":1,"isMainDevice":true}]}""")
        submitSignInForm(fragment, "ann@example.com", "secret12")

        val next = nextStarted(login, 5000)
        assertNotNull("no activity started after sign-in; requests: " + server.requests(), next)
        assertEquals("HWG007WRF", app.util2.GlobalModelCache.utils.findAndBindModelCode(260)?.model)
        assertTrue(server.requests().contains("POST /app/auth/login"))
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(main.supportFragmentManager.fragments.any { it is CreateHomeFragment })
    }

    @Test
    fun wrongPasswordStaysOnSignInWithTheServersError() {
        server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val (login, fragment) = openSignInScreen()
        submitSignInForm(fragment, "ann@example.com", "wrong-pass")

        assertNull(nextStarted(login, 2000))
        assertTrue(server.requests().contains("POST /app/auth/login"))
        // The pack's text for the server's error code, with the code.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("(${ApiError.PASSWORD_WRONG})"))
    }

    @Test
    fun guestTriesOutAfterTheRegionHint() {
        val (login, fragment) = openSignInScreen()

        fragment.btnTryOut.performClick()
        (ShadowDialog.getLatestDialog() as InfoDialog).confirmButton.performClick()

        val next = nextStarted(login, 5000)
        assertNotNull("no activity started after guest login; requests: " + server.requests(), next)
        assertTrue(server.requests().contains("POST /app/auth/guestlogin"))
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun pickedRegionIsShown() {
        val login = signInScreenInRegion("AT") { server.requests() }
        assertEquals("Austria", awaitFragment<LoginFragment>(login) { server.requests() }.tvCountry.text.toString())
    }
}
