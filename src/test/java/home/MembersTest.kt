package home

import android.content.Intent
import android.widget.ListView
import androidx.test.platform.app.InstrumentationRegistry
import app.util2.AppUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.lorrotor.ralnolix.ui.fragment.home.HomeManagementFragment
import com.lorrotor.ralnolix.ui.fragment.home.InviteMemberFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testkit.StubServerRule
import stubserver.StartLauncher
import testkit.awaitTrue
import testkit.idle
import testkit.tap

/** The owner invites an account by its e-mail from the member list; that account accepts from the invitation notice and becomes a member. */
@RunWith(RobolectricTestRunner::class)
class MembersTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun ownerInvitesAndTheInviteeAccepts() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val bob = server.addAccount("bob@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(ann, "Lakeside", "Europe/Berlin")
        server.addHome(bob, "Bob's", "Europe/Berlin")
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.membersLayout)
        tap((top(main) as MemberListFragment).btnAdd)
        val invite = top(main) as InviteMemberFragment
        invite.etAccount.setText("bob@example.com")
        tap(invite.btnInvited)
        assertTrue(server.requests().toString(), server.requests().contains("POST /app/member/appHome/invite/create"))

        // Bob opens the app; the invitation notice brings him to home management, where he accepts.
        stub.signIn("bob@example.com", "secret12")
        val bobsMain = stubserver.StartLauncher.runFromLauncher(3000) as MainActivity
        val notice = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("type", "android.lorrotor.ralnolix.home_invitation")
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(bobsMain, notice)
        idle(500)
        val management = top(bobsMain) as HomeManagementFragment
        val invitations = management.requireView().findViewById<ListView>(R.id.lvHomeInvitation)
        val row = invitations.adapter.getView(0, null, invitations)
        tap(row.findViewById(R.id.positive_button))
        idle(500)
        // The app too: the invitation leaves the list and the home joins the home list.
        val homeRows = management.requireView().findViewById<ListView>(R.id.lvHome).adapter
        awaitTrue({ StartLauncher.describe(bobsMain) }) { (0 until homeRows.count).any { (homeRows.getItem(it) as Home).homeName == "Lakeside" } }
        assertEquals(0, invitations.adapter.count)

        val homes = server.homes(bob).map { it.asJsonObject.get("homeName").asString }
        assertEquals(listOf("Lakeside", "Bob's"), homes)
        assertEquals(0, server.homes(bob)[0].asJsonObject.get("rightCode").asInt)
    }
}
