package home

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import app.dialog.InfoDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.AppMigrationHintFragment
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.MainFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.nextStarted
import testkit.tap

/** With notifications off the home screen prompts for them and opens their settings; its migration banner leads to the new app's store page. */
@RunWith(RobolectricTestRunner::class)
class HomePromptsTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun notificationPromptAndMigrationBanner() {
        val uid = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        server.addHome(uid, "Lakeside", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val main = StartLauncher.runFromLauncher(3000) as MainActivity

        val prompt = ShadowDialog.getLatestDialog() as InfoDialog
        assertEquals(LocaleText.getText(StringKey.ANDROID_NO_NOTIFICATION_PERM), prompt.infoTextView.text.toString())
        prompt.confirmButton.performClick()
        val settings = nextStarted(main, 2000)!!
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.action)
        assertEquals(app.packageName, settings.getStringExtra("android.provider.extra.APP_PACKAGE"))

        val home = (top(main) as MainFragment).childFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        tap(home.requireView().findViewById(com.lorrotor.ralnolix.R.id.ll_arrow))
        val hint = awaitFragment<AppMigrationHintFragment>(main) { StartLauncher.describe(main) }
        tap(hint.btnInstall)
        val store = nextStarted(main, 2000)!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.lorrotor.app", store.dataString)
    }
}
