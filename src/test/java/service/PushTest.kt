package service

import android.app.NotificationManager
import android.content.Context
import android.widget.ListView
import app.dialog.InfoDialog
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.InviteHomeBean
import com.lorrotor.ralnolix.ui.activity.LoginActivity
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.PushEndpoints
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.nextStarted
import testkit.openSignInScreen
import testkit.submitSignInForm

/** A home invitation pushed by the server shows its notification; opening it opens home management with the invitation; a device alarm and a general notice, tapped in the tray, show their dialogs. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun invitationPushShowsNoticeThatOpensHomeManagement() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val bob = server.addAccount("bob@example.com", AppUtils.encodePassword("secret12"))
        val lakeside = server.addHome(ann, "Lakeside", "Europe/Berlin")
        server.addHome(bob, "Bob's", "Europe/Berlin")
        // Bob signs in on the app's sign-in screen, which sends the push id of this install.
        val login = StartLauncher.runFromLauncher(3000) as LoginActivity
        login.onBackPressed() // leaves the quick guide shown on first open
        ShadowLooper.idleMainLooper()
        val form = login.supportFragmentManager.fragments.single() as LoginFragment
        form.etAccount.setText("bob@example.com")
        form.etPassword.setText("secret12")
        form.cbPolicy.performClick()
        form.btnLogin.performClick()
        val controller = Robolectric.buildActivity(MainActivity::class.java, nextStarted(login, 5000)).setup()
        val main = controller.get()

        PushEndpoints.of(server).invite(lakeside, bob)
        val app = RuntimeEnvironment.getApplication()
        val tray = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        awaitTrue({ server.requests() }) { tray.allNotifications.isNotEmpty() }
        val notice = tray.allNotifications.single()
        assertEquals("Home invitation", notice.extras.getString("android.title"))

        notice.contentIntent.send()
        controller.newIntent(shadowOf(app).nextStartedActivity)
        val management = awaitFragment<HomeManagementFragment>(main) { StartLauncher.describe(main) }
        val invitations = management.requireView().findViewById<ListView>(R.id.lvHomeInvitation)
        awaitTrue({ StartLauncher.describe(main) }) { invitations.adapter.count == 1 }
        assertEquals("Lakeside", (invitations.adapter.getItem(0) as InviteHomeBean).homeName)
    }

    @Test
    fun tappedAlarmAndNoticeShowTheirDialogs() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(ann, "Lakeside", "Europe/Berlin")
        val (login, form) = openSignInScreen()
        submitSignInForm(form, "ann@example.com", "secret12")
        Robolectric.buildActivity(MainActivity::class.java, nextStarted(login, 5000)).setup()
        val tray = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val dialogText = { (ShadowDialog.getLatestDialog() as? InfoDialog)?.infoTextView?.text?.toString() }

        PushEndpoints.of(server).alarm(ann, hid, "7", "Front valve", "Low battery")
        awaitTrue({ server.requests() }) { tray.allNotifications.isNotEmpty() }
        tray.allNotifications.single().contentIntent.send()
        awaitTrue({ dialogText() }) { dialogText() == "Front valve: Low battery" }

        PushEndpoints.of(server).notice(ann, "Maintenance", "The service pauses tonight.")
        val isNotice = { n: android.app.Notification -> n.extras.getString("android.title") == "Maintenance" }
        awaitTrue({ server.requests() }) { tray.allNotifications.any(isNotice) }
        tray.allNotifications.single(isNotice).contentIntent.send()
        awaitTrue({ dialogText() }) { dialogText() == "The service pauses tonight." }
    }
}
