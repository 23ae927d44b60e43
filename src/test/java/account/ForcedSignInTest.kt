package account

import app.dialog.InfoDialog
import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.tap

/**
 * Rule: a session the server ended because the account signed in on another phone (1004, the stand-in
 * tells phones apart by the device id they send) forces a new sign-in, as 1001 does.
 */
@RunWith(RobolectricTestRunner::class)
class ForcedSignInTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server
    private val requests = { server.requests() }

    @Test
    fun signingInOnAnotherPhoneEndsTheSessionAndTheAppAsksForANewSignIn() {
        val main = openAccountSettings(stub)
        val otherPhone = JSONObject().put("phoneOrEmail", "ann@example.com")
            .put("password", AppUtils.encodePassword("secret12")).put("deviceId", "another-phone")
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "app/auth/login")
            .post(otherPhone.toString().toRequestBody("application/json".toMediaType())).build()).execute().close()

        tap(awaitFragment<AccountSettingsFragment>(main, requests).btnLogout)
        awaitTrue(requests) { (ShadowDialog.getLatestDialog() as? InfoDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as InfoDialog).confirmButton.performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(main, 2000)?.component?.className)
    }
}
