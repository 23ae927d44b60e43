package start

import android.view.View
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.widget.dialog.VersionUpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.nextStarted
import testkit.tap

/** An optional upgrade can be ignored; the start goes on to sign-in, and that version is not offered again. */
@RunWith(RobolectricTestRunner::class)
class OptionalUpgradeTest {
    @get:Rule
    val stub = StubServerRule()

    @Test
    fun ignoredVersionIsNotOfferedAgain() {
        stub.server.setLatestVersion("99.0.0", 1)
        val splash = StartLauncher.runFromLauncher(2000)
        val dialog = ShadowDialog.getLatestDialog() as VersionUpdateDialog
        assertEquals(View.VISIBLE, dialog.ignoreLayout.visibility)
        tap(dialog.ignoreButton)
        assertEquals(LoginActivity::class.java.name, nextStarted(splash, 3000)?.component?.className)

        assertEquals(LoginActivity::class.java, StartLauncher.runFromLauncher(3000).javaClass)
    }
}
