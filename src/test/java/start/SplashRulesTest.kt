package start

import android.view.View
import app.dialog.InfoDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.activity.SplashActivity
import com.lorrotor.ralnolix.ui.widget.dialog.VersionUpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StartLauncher
import stubserver.StubServer
import testkit.StubServerRule

/** The splash rules the start rests on: a maintenance window and a forced upgrade stop it with their dialogs. */
@RunWith(RobolectricTestRunner::class)
class SplashRulesTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun openMaintenanceWindowStopsSplashWithItsNotice() {
        val now = System.currentTimeMillis() / 1000
        server.setMaintenance(now - 60, now + 3600, mapOf("en" to "Paused until [end-time]"))

        val reached = StartLauncher.runFromLauncher(2000)

        assertEquals(SplashActivity::class.java, reached.javaClass)
        val dialog = ShadowDialog.getLatestDialog() as InfoDialog
        assertTrue(dialog.isShowing)
        val notice = dialog.infoTextView.text.toString()
        assertTrue(notice, notice.startsWith("Paused until ") && !notice.contains("[end-time]"))
        assertFalse(server.requests().contains("GET /app/common/core/getLanguage"))
    }

    @Test
    fun forcedUpgradeShowsItsDialogWithoutTheCancelBar() {
        server.setLatestVersion("99.0.0", 2)

        val reached = StartLauncher.runFromLauncher(2000)

        assertEquals(SplashActivity::class.java, reached.javaClass)
        val dialog = ShadowDialog.getLatestDialog() as VersionUpdateDialog
        assertTrue(dialog.isShowing)
        assertEquals(LocaleText.getText(StringKey.APP_MUST_UPGRADE), dialog.hintView.text.toString())
        assertEquals(View.GONE, dialog.ignoreLayout.visibility)
        assertFalse(server.requests().contains("GET /app/common/core/agreement"))
    }

    @Test
    fun modelReplyWithNullDataGoesOnOnceToTheHome() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val nullData = "{\"code\":0,\"msg\":\"\",\"data\":null}".toByteArray()
        server.on("GET", "/app/common/core/productModel/json") { StubServer.Raw("application/json; charset=utf-8", nullData) }

        val reached = StartLauncher.runFromLauncher(3000)

        assertEquals(StartLauncher.describe(reached), MainActivity::class.java, reached.javaClass)
        // Taken as a reply, not also as a failed request: the rest of the start (from the dictionary on) runs once.
        assertEquals(server.requests().toString(), 1, server.requests().count { it == "GET /app/common/core/dict" })
    }
}
