package home

import android.view.View
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.idle
import testkit.tap

/** The owner deletes the current home from its settings; the server drops it and the app goes on with the other home. */
@RunWith(RobolectricTestRunner::class)
class DeleteHomeTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun ownerDeletesTheCurrentHomeAndTheOtherOneIsShown() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(ann, "Lakeside", "Europe/Berlin")
        server.addHome(ann, "Cabin", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()
        val deleted = Business.mSettingHome!!.homeName

        tap(settings.removeButton)
        tap(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm))
        idle(1500)

        val left = server.homes(ann).map { it.asJsonObject.get("homeName").asString }
        assertEquals(listOf("Lakeside", "Cabin").filter { it != deleted }, left)
        assertTrue(StartLauncher.describe(main), top(main) is MainFragment)
        assertEquals(left.single(), Business.mHome?.homeName)
        val screen = StartLauncher.describe(main)
        assertTrue(screen, screen.contains("text: ${left.single()}\n") && !screen.contains("text: $deleted\n"))
    }
}
