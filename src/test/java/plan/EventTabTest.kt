package plan

import android.widget.ListView
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.fragment.device.EventDeviceSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventFragment
import com.lorrotor.ralnolix.ui.fragment.device.EventTypeSelectFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import app.util2.LocaleText
import app.util2.StringKey
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.PlanEndpoints
import stubserver.StartLauncher
import testkit.SeededHome
import testkit.StubServerRule
import testkit.awaitFragment
import testkit.awaitTrue
import testkit.tap

/** The Event tab lists the home's events the server holds, then only the valve's, then only its watering records; a refresh the server fails shows the error and keeps the list. */
@RunWith(RobolectricTestRunner::class)
class EventTabTest {
    @get:Rule
    val stub = StubServerRule()
    private val server get() = stub.server

    @Test
    fun eventsAreListedAndFilteredByDeviceAndType() {
        val main = MainScreen.open(server, "")
        val hid = server.homes(SeededHome.uid)[0].asJsonObject.get("hid").asString
        val now = System.currentTimeMillis()
        val mid = SeededHome.mid
        PlanEndpoints.addEvent(server, hid, """{"mid":"$mid","addr":1,"port":1,"code":1,"timestamp":${now - 3_600_000},"subDeviceName":"Front valve"}""")
        PlanEndpoints.addEvent(server, hid, """{"mid":"$mid","addr":1,"port":1,"code":9,"timestamp":${now - 2_400_000},"subDeviceName":"Front valve"}""")
        PlanEndpoints.addEvent(server, hid, """{"mid":"$mid","addr":0,"port":1,"code":4,"timestamp":${now - 1_200_000}}""")
        val activity = main.requireActivity()
        tap(main.rbEvent)
        val events = main.childFragmentManager.fragments.single { it is EventFragment } as EventFragment
        awaitTrue({ server.requests() }) { events.events.size == 3 }

        tap(events.requireView().findViewById(R.id.btn_query))
        tap(events.requireView().findViewById(R.id.tv_device))
        val devices = awaitFragment<EventDeviceSelectFragment>(activity) { StartLauncher.describe(activity) }
        pick(devices.lvDevice, devices.panels.indexOfFirst { it.ID.startsWith("${mid}_1") })
        awaitTrue({ events.events.map { it.code } }) { events.events.map { it.code }.sorted() == listOf(1, 9) }

        tap(events.requireView().findViewById(R.id.tv_type))
        val types = awaitFragment<EventTypeSelectFragment>(activity) { StartLauncher.describe(activity) }
        pick(types.lvType, types.types.indexOfFirst { it.code == 1 })
        awaitTrue({ events.events.map { it.code } }) { events.events.map { it.code } == listOf(1) }
        assertEquals(1, events.adapter.count)

        // Pulled down while the server fails that request: the error is shown, the refresh ends and the list keeps its event.
        server.failNext("GET", "/app/device/event/list")
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) // the list's last load ends its refresh 400 ms on
        events.refreshLayout.autoRefresh()
        awaitTrue({ server.requests() }) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); ShadowToast.getTextOfLatestToast() == LocaleText.getText(StringKey.UNKNOWN_ERROR) }
        awaitTrue({ events.refreshLayout.state }) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); events.refreshLayout.state == RefreshState.None }
        assertEquals(listOf(1), events.events.map { it.code })
    }

    @Test
    fun powerOveruseEventOfTheGatewayIsListed() {
        val main = MainScreen.open(server, "")
        val hid = server.homes(SeededHome.uid)[0].asJsonObject.get("hid").asString
        val now = System.currentTimeMillis()
        PlanEndpoints.addEvent(server, hid, """{"mid":"${SeededHome.mid}","addr":0,"port":1,"code":130,"timestamp":${now - 1_200_000}}""")
        tap(main.rbEvent)
        val events = main.childFragmentManager.fragments.single { it is EventFragment } as EventFragment
        // The app's event store outlives a test, so the list may also hold an earlier test's events.
        awaitTrue({ events.events.map { it.code } }) { events.events.any { it.code == 130 && it.addr == 0 } }
    }

    private fun pick(list: ListView, position: Int) {
        Thread.sleep(510)
        list.performItemClick(list.getChildAt(position) ?: list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }
}
