package rn

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.BleDeviceEventBean
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import device.WallClockSleep
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testkit.SeededHome
import testkit.StubServerRule

/** executeControlCode: the code goes to the BLE service with the event it records, "[uid]" replaced by the user id's hex length and the id. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WallClockSleep::class])
class ControlCodeTest {
    @get:Rule
    val stub = StubServerRule()

    class BleServiceInbox {
        val messages = mutableListOf<EventMsg>()

        @Subscribe
        fun onMessage(msg: EventMsg) {
            if (msg.target == "BleService") messages += msg
        }
    }

    private val inbox = BleServiceInbox()
    private lateinit var js: JsSide

    @Before
    fun openPanel() {
        js = JsSide(openWellPumpPanel(stub.server))
        EventBus.getDefault().register(inbox)
    }

    @After
    fun closeInbox() = EventBus.getDefault().unregister(inbox)

    @Test
    fun uidInTheEventParamIsSubstituted() {
        js.call("OperateModule", "executeControlCode", SeededHome.mid.toDouble(), 2.0, 1.0, "0A0102", true,
            mapOf("code" to 3, "addr" to 2, "port" to 1, "param" to "01[uid]"), { _: Array<out Any?> -> })
        val msg = inbox.messages.single()
        assertEquals(Action.BLE_EVENT_SEND_CONTROL_RN, msg.action)
        assertEquals("p2", msg.data1)
        assertEquals("0A0102", msg.data2)
        val uid = Business.UID
        assertEquals("01" + String.format("%02x", uid.length) + uid, (msg.data4 as BleDeviceEventBean).param)
    }

    @Test
    fun codeOfTwoCharactersOrLessAnswersFalseAndSendsNothing() {
        var answer: Any? = null
        js.call("OperateModule", "executeControlCode", SeededHome.mid.toDouble(), 2.0, 1.0, "", false, mapOf<String, Any>(), { a: Array<out Any?> -> answer = a[0] })
        assertEquals(false, answer)
        assertTrue(inbox.messages.isEmpty())
    }
}
