package service

import android.content.Intent
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.push.MyMessageReceiver
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.activity.NoticeActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A pushed message "#P" + mid(12) + uid(10) + type(2 hex) + content + "#" reaches the signed-in user or, with uid 0, everyone. */
@RunWith(RobolectricTestRunner::class)
class PushMessageRulesTest {
    private val offline = mutableListOf<Any?>()
    private val posted = mutableListOf<EventMsg>()

    @Subscribe
    fun on(msg: EventMsg) {
        posted.add(msg)
        if (msg.action == Action.FORCED_OFFLINE) offline.add(msg.data1)
    }

    private fun push(payload: String) {
        val intent = Intent("com.alibaba.sdk.android.push.RECEIVE").putExtra("title", "").putExtra("content", payload)
        MyMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), intent)
    }

    @Test
    fun messageReachesItsUserOrEveryoneAndNoOtherUser() {
        Business.UID = "42"
        EventBus.getDefault().register(this)
        try {
            push("#P000000000007" + "0000000043" + "01" + "7#")
            push("#P000000000007" + "0000000042" + "01" + "7#")
            push("#P000000000009" + "0000000000" + "01" + "9#")
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertEquals(listOf<Any?>(7, 9), offline)
    }

    @Test
    fun notificationWithoutDataKeyIsIgnored() {
        Business.UID = "42"
        val intent = Intent("com.alibaba.sdk.android.push.RECEIVE").putExtra("title", "Hi").putExtra("summary", "Hello")
            .putExtra("extraMap", "{\"kind\":\"news\"}")
        EventBus.getDefault().register(this)
        try {
            MyMessageReceiver().onReceive(RuntimeEnvironment.getApplication(), intent)
        } finally {
            EventBus.getDefault().unregister(this)
        }
        assertEquals(emptyList<EventMsg>(), posted)
    }

    @Test
    fun tappedNoticeWithNonNumericUserIdOrUnknownTypeCloses() {
        Business.UID = "42"
        for (data in listOf("#P000000000007" + "00000000ab" + "01" + "7#", "#P000000000007" + "0000000042" + "04" + "7#")) {
            val intent = Intent(RuntimeEnvironment.getApplication(), NoticeActivity::class.java)
                .putExtra("extraMap", "{\"data\":\"$data\"}")
            val notice = Robolectric.buildActivity(NoticeActivity::class.java, intent).create().get()
            assertTrue(data, notice.isFinishing)
        }
    }
}
