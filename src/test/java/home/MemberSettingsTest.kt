package home

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ListView
import app.util2.AppUtils
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.home.MemberListFragment
import com.lorrotor.ralnolix.ui.fragment.home.MemberSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.home.TransferOwnerFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.StartLauncher
import testkit.StubServerRule
import testkit.awaitTrue
import testkit.idle
import testkit.tap

/** The owner makes a member a manager on the member's settings page, then removes the member from the home. */
@RunWith(RobolectricTestRunner::class)
class MemberSettingsTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun ownerGrantsRightsThenRemovesMember() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val bob = server.addAccount("bob@example.com", AppUtils.encodePassword("secret12"))
        val hid = server.addHome(ann, "Lakeside", "Europe/Berlin")
        server.addMember(hid, bob, 0)
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.membersLayout)
        val list = top(main) as MemberListFragment
        awaitTrue({ StartLauncher.describe(main) }) { list.lvMember.adapter.count == 2 }
        val row = (0 until list.lvMember.adapter.count).first { list.members[it].uid == bob }
        list.lvMember.performItemClick(list.lvMember.adapter.getView(row, null, list.lvMember), row, 0)
        idle(300)
        val page = top(main) as MemberSettingsFragment
        assertEquals(bob, page.member?.uid)

        val now = SystemClock.uptimeMillis()
        page.cbManager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        awaitTrue({ server.requests() }) { page.cbManager.isChecked }
        assertEquals(1, server.homes(bob)[0].asJsonObject.get("rightCode").asInt)

        tap(page.btnDelete)
        val confirm = ShadowDialog.getLatestDialog() as HintDialog
        tap(confirm.findViewById(R.id.btnConfirm))
        awaitTrue({ server.requests() }) { server.homes(bob).size() == 0 }
        assertTrue(StartLauncher.describe(main), top(main) is MemberListFragment)
    }

    @Test
    fun ownerHandsTheHomeToAMember() {
        val ann = server.addAccount("ann@example.com", AppUtils.encodePassword("secret12"))
        val bob = server.addAccount("bob@example.com", AppUtils.encodePassword("secret12"))
        server.addMember(server.addHome(ann, "Lakeside", "Europe/Berlin"), bob, 0)
        stub.signIn("ann@example.com", "secret12")
        val (main, settings) = openHomeSettings()

        tap(settings.membersLayout)
        val list = top(main) as MemberListFragment
        awaitTrue({ StartLauncher.describe(main) }) { list.lvMember.adapter.count == 2 }
        val own = (0 until list.lvMember.adapter.count).first { list.members[it].uid == ann }
        list.lvMember.performItemClick(list.lvMember.adapter.getView(own, null, list.lvMember), own, 0)
        idle(300)
        tap((top(main) as MemberSettingsFragment).rlTransfer)
        idle(300)
        val picker = (top(main) as TransferOwnerFragment).requireView().findViewById<ListView>(R.id.lvMember)
        picker.performItemClick(picker.adapter.getView(0, null, picker), 0, 0)
        tap((ShadowDialog.getLatestDialog() as InfoDialog).confirmButton)

        awaitTrue({ server.requests() }) { server.homes(bob)[0].asJsonObject.get("owner").asInt == 1 }
        assertEquals(0, server.homes(ann)[0].asJsonObject.get("owner").asInt)
        awaitTrue({ StartLauncher.describe(main) }) { top(main) is MemberListFragment && list.members.single { it.owner == 1 }.uid == bob }
    }
}
