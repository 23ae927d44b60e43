package account

import app.dialog.InputDialog
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.account.AccountSettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.tap

/** Me > account settings: a new nickname is saved at the server and shown on the page. */
@RunWith(RobolectricTestRunner::class)
class NicknameTest {
    @get:Rule
    val stub = StubServerRule()
    private val requests = { stub.server.requests() }

    @Test
    fun newNicknameIsKeptAtServer() {
        val main = openAccountSettings(stub)
        val settings = awaitFragment<AccountSettingsFragment>(main, requests)
        tap(settings.rlNickname)
        val dialog = ShadowDialog.getLatestDialog() as InputDialog
        dialog.inputField.setText("Gardener Ann")
        tap(dialog.confirmButton)

        awaitTrue(requests) { settings.tvNickname.text.toString() == "Gardener Ann" }
        assertEquals("Gardener Ann", stub.server.user(Business.UID)["nickname"].asString)
    }
}
