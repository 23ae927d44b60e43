/*
 * Receives push callbacks and routes framed payload strings to EventBus as EventMsg events.
 * Received notifications and pass-through messages both go to dealMessage, and opened
 * notifications go to openNotice. Both parsers check the same "#P" frame, match the uid segment
 * against the shared Business.UID, read a hex type code and switch on it. The callbacks that are
 * not routed only log. The two parsers differ in which uids they accept, in the content layout for
 * each type and in the events they post for the same type.
 */
package com.lorrotor.ralnolix.api.push

import org.greenrobot.eventbus.EventBus
import app.util2.AppUtils
import app.context.AppContextHolder
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import android.content.Context
import org.json.JSONException
import org.json.JSONObject

class MyMessageReceiver : MessageReceiver() {
    companion object {
        /**
         * Payloads must be longer than this. The header takes indices 0 to 25 and the frame ends
         * with '#', so the shortest accepted length of 28 leaves exactly one content character (28
         * - 26 - 1).
         */
        const val DATA_LEN = 27
    }

    val REC_TAG = "receiver"

    override fun onNotification(context: Context?, title: String, summary: String, extraMap: Map<String, String>) {
        Logger2.instance.error("MyMessageReceiver", "Receive notification, title: $title, summary: $summary, extraMap: $extraMap")
        // extraMap is wrapped as JSON only to read its "data" entry. If that key is missing,
        // getString throws and the callback returns without dispatching anything.
        val `val` = JSONObject(extraMap)
        val data = try {
            `val`.getString("data")
        } catch (e: JSONException) {
            Logger2.instance.error("MyMessageReceiver", e.toString())
            return
        }
        dealMessage(data)
    }

    override fun onMessage(context: Context?, cPushMessage: CPushMessage) {
        Logger2.instance.error("MyMessageReceiver", "onMessage, messageId: " + cPushMessage.messageId
                + ", title: " + cPushMessage.title
                + ", content:" + cPushMessage.content)
        // The message content is parsed as is, with no JSON unwrapping, unlike the notification
        // callbacks.
        dealMessage(cPushMessage.content)
    }

    @Throws(JSONException::class)
    override fun onNotificationOpened(context: Context?, title: String, summary: String, extraMap: String) {
        Logger2.instance.error("MyMessageReceiver", "onNotificationOpened, title: $title, summary: $summary, extraMap:$extraMap")
        try {
            val `val` = JSONObject(extraMap)
            val data = `val`.getString("data")
            // openNotice also receives title and summary, because several of its branches forward
            // them in the posted event.
            openNotice(data, title, summary)
        } catch (e: JSONException) {
            Logger2.instance.error("MyMessageReceiver", e.toString())
        }
    }

    /**
     * This callback, the in-app one and the removed one only log. No event is posted for them.
     */
    override fun onNotificationClickedWithNoAction(context: Context?, title: String, summary: String, extraMap: String) {
        Logger2.instance.error("MyMessageReceiver", "onNotificationClickedWithNoAction, title: $title, summary: $summary, extraMap:$extraMap")
    }

    override fun onNotificationReceivedInApp(context: Context?, title: String, summary: String, extraMap: Map<String, String>, openType: Int, openActivity: String, openUrl: String) {
        Logger2.instance.error("MyMessageReceiver", "onNotificationReceivedInApp, title: $title, summary: $summary, extraMap:$extraMap, openType:$openType, openActivity:$openActivity, openUrl:$openUrl")
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        Logger2.instance.error("MyMessageReceiver", "onNotificationRemoved")
    }

    private fun openNotice(src: String, title: String, summary: String) {
        if (src.length <= DATA_LEN) return
        if (!src.startsWith("#P") || !src.endsWith("#")) return
        // The twelve characters after "#P" must parse as a Long, or the payload is dropped. The
        // parsed value itself is discarded.
        val h0 = src.substring(2, 14)
        try {
            h0.toLong()
        } catch (e: NumberFormatException) {
            return
        }
        val uid = src.substring(14, 24)
        val uidNum = uid.toLongOrNull() ?: return
        // Only an exact numeric match with Business.UID passes here, while dealMessage also
        // accepts 0. If Business.UID is not numeric, toLongOrNull gives null, nothing matches, and
        // every opened notification is ignored.
        if (uidNum != Business.UID.toLongOrNull()) return
        val flag = src.substring(24, 26)
        var flagNum: Int
        try {
            // Two hex digits give 0 to 255. For example "11" becomes 17 and reaches the device
            // notice branch, and "0A" becomes 10, which has no branch and is ignored.
            flagNum = flag.toInt(16)
        } catch (e: NumberFormatException) {
            return
        }
        // Content runs from index 26 up to, but excluding, the trailing '#'.
        val content = src.substring(26, src.length - 1)
        when (flagNum) {
            0 -> { // normal message
                Logger2.instance
                        .error("MPS:AgooMessageReceiver", "普通通知")
                // This compares strings, not numbers. The uid segment already matched numerically,
                // but content such as "0012345678" fails when Business.UID is "12345678".
                if (content != Business.UID) return
                val msg = EventMsg()
                msg.mode = "multi"
                msg.action = Action.GENERAL_NOTICE
                msg.data1 = title
                msg.data2 = summary
                EventBus.getDefault().post(msg)
            }
            1 -> {
                // Content is "uid|mid". If mid does not parse, the error is logged, mid stays 0
                // and the forced-offline event is still posted.
                val elements = content.split("|")
                if (elements.size < 2 || elements[0] != Business.UID) return
                var mid = 0
                try {
                    mid = elements[1].toInt()
                } catch (e: NumberFormatException) {
                    Logger2.instance.error("MPS:AgooMessageReceiver", e.toString())
                }
                val offlineMsg = EventMsg()
                offlineMsg.mode = "multi"
                offlineMsg.action = Action.FORCED_OFFLINE
                offlineMsg.data1 = mid
                EventBus.getDefault().post(offlineMsg)
            }
            2 -> {
                val inviteElements = content.split("|")
                if (inviteElements.size < 3) return
                // did is parsed only to check the payload, so a non-numeric did aborts before the
                // thread starts. None of the three fields is forwarded in the event.
                try {
                    val did = inviteElements[0].toInt()
                    val feature = inviteElements[1]
                    val productKey = inviteElements[2]
                    // open the invitation page after a short delay
                    Thread {
                        Thread.sleep(1000)
                        val openInvite = EventMsg()
                        openInvite.mode = "multi"
                        openInvite.action = Action.OPEN_INVITE_FRAGMENT
                        EventBus.getDefault().postSticky(openInvite)
                    }.start()
                } catch (e: Exception) {
                    Logger2.instance.error("MPS:AgooMessageReceiver", e.toString())
                }
            }
            3 -> {
                val elements = content.split("|")
                // At least six fields are required. did is always parsed, so a bad did drops the
                // event even when data4 is not set.
                if (elements.size < 6) return
                try {
                    val addrHex = elements[0]
                    val uidStr = elements[1]
                    val mid = elements[2].toInt()
                    val did = elements[3].toInt()
                    val channel = elements[4].toInt()
                    val extra = elements[5]
                    val deviceStatus = EventMsg()
                    deviceStatus.mode = "multi"
                    deviceStatus.action = Action.DEVICE_ALARM
                    deviceStatus.data1 = addrHex
                    deviceStatus.data2 = channel
                    deviceStatus.data3 = extra
                    deviceStatus.data6 = uidStr
                    deviceStatus.data7 = mid
                    deviceStatus.data8 = summary
                    // data4 and data5 are filled only with exactly eight fields. With seven fields
                    // both stay unset, and with eight, elements[6] is skipped and elements[7] must
                    // be an Int or the whole event is dropped.
                    if (elements.size == 8) {
                        deviceStatus.data4 = did
                        deviceStatus.data5 = elements[7].toInt()
                    }
                    EventBus.getDefault().post(deviceStatus)
                } catch (e: NumberFormatException) {
                    Logger2.instance.error("MPS:AgooMessageReceiver", e.toString())
                }
            }
            4 -> {
                val elements = content.split("|")
                if (elements.size < 3) return
                try {
                    val addrHexPush = elements[0]
                    val snPush = elements[1]
                    // A non-Long timestamp throws, and the catch below drops the whole event.
                    val tsPush = elements[2].toLong()
                    val pushEvent = EventMsg()
                    pushEvent.mode = "multi"
                    pushEvent.action = Action.HOME_CHANGE_PUSH
                    pushEvent.data1 = addrHexPush
                    pushEvent.data2 = snPush
                    pushEvent.data3 = tsPush
                    EventBus.getDefault().post(pushEvent)
                } catch (e: Exception) {
                    Logger2.instance.error("MPS:AgooMessageReceiver", e.toString())
                }
            }
            5 -> {
                val elements = content.split("|")
                if (elements.size < 2) return
                try {
                    val addrHexDel = elements[0]
                    val snDel = elements[1]
                    val pushEvent = EventMsg()
                    pushEvent.mode = "multi"
                    pushEvent.action = Action.HOME_DELETE_PUSH
                    pushEvent.data1 = addrHexDel
                    pushEvent.data2 = snDel
                    EventBus.getDefault().post(pushEvent)
                } catch (e: Exception) {
                    Logger2.instance.error("MPS:AgooMessageReceiver", e.toString())
                }
            }
            6 -> {
                val msg = EventMsg()
                msg.mode = "multi"
                msg.action = Action.UPDATE_MEMBER
                // The raw content string is forwarded unparsed.
                msg.data1 = content
                EventBus.getDefault().post(msg)
            }
            // Type 17 comes from the hex code "11".
            17 -> { // device notice
                Logger2.instance
                        .error("MPS:AgooMessageReceiver", "设备通知")
                val deviceNotice = EventMsg()
                deviceNotice.mode = "multi"
                deviceNotice.action = Action.DEVICE_NOTICE
                deviceNotice.data1 = title
                deviceNotice.data2 = summary
                EventBus.getDefault().post(deviceNotice)
            }
        }
    }

    // Payload layout: "#P" + 12 digits + 10-digit uid + 2 hex digits message type + content + "#"
    private fun dealMessage(source: String) {
        if (source.length <= DATA_LEN) return
        // The same frame check as in openNotice. For example "#P" + twelve digits + "0000000000" +
        // "06" + "x" + "#" is 28 characters long and passes.
        if (!source.startsWith("#P") || !source.endsWith("#")) return
        val h0 = source.substring(2, 14)
        try {
            h0.toLong()
        } catch (e: NumberFormatException) {
            return
        }
        val uid = source.substring(14, 24)
        val uidNum = uid.toLongOrNull() ?: return
        // A uid segment of all zeros parses to 0 and is accepted along with the current user's
        // uid.
        if (uidNum != Business.UID.toLongOrNull() && uidNum != 0L) return
        val flag = source.substring(24, 26)
        val flagNum: Int = try {
            flag.toInt(16)
        } catch (e: NumberFormatException) {
            return
        }
        val content = source.substring(26, source.length - 1)
        // Codes with no branch, including 17, are silently ignored here.
        when (flagNum) {
            0 -> Logger2.instance
                    .error("MPS:AgooMessageReceiver", "普通通知")
            1 -> {
                var mid: Int
                try {
                    // Here content is only the mid, not "uid|mid" as in openNotice. A parse
                    // failure posts mid 0.
                    mid = content.toInt()
                } catch (e: NumberFormatException) {
                    Logger2.instance.error("MPS:AgooMessageReceiver", e.toString())
                    mid = 0
                }
                val `object` = EventMsg()
                `object`.mode = "multi"
                `object`.action = Action.FORCED_OFFLINE
                `object`.data1 = mid
                EventBus.getDefault().post(`object`)
            }
            2 -> {
                val elements = content.split("|")
                if (elements.size < 3) return
                try {
                    val did = elements[0].toInt()
                    val feature = elements[1]
                    val productKey = elements[2]
                    // This event sets a target instead of a mode. The invitation text is then
                    // built by formatting productKey into the localized template and shown as a
                    // local notification.
                    val push = EventMsg()
                    push.target = "HomeFragment"
                    push.action = Action.SYNC_INVITE_NOTICE
                    EventBus.getDefault().post(push)
                    val title = LocaleText.getText(StringKey.HOME_INVITATION)
                    val message = String.format(LocaleText.getText(StringKey.HOME_INVITATION_CONTENT), productKey)
                    AppUtils.showInvitationNotification(AppContextHolder.getContext(), title, message)
                } catch (e: Exception) {
                    Logger2.instance.error("MPS:AgooMessageReceiver", e.toString())
                }
            }
            3 -> {
                val elements = content.split("|")
                // Type 3 only checks the field count, and no event is posted.
                if (elements.size < 3) return
            }
            4 -> {
                val elements = content.split("|")
                if (elements.size < 3) return
                try {
                    val addrHex = elements[0]
                    val sn = elements[1]
                    val ts = elements[2].toLong()
                    val pushEvent = EventMsg()
                    pushEvent.mode = "multi"
                    pushEvent.action = Action.HOME_CHANGE_PUSH
                    pushEvent.data1 = addrHex
                    pushEvent.data2 = sn
                    pushEvent.data3 = ts
                    EventBus.getDefault().post(pushEvent)
                } catch (e: Exception) {
                    Logger2.instance.error("MPS:AgooMessageReceiver", e.toString())
                }
            }
            5 -> {
                val elements = content.split("|")
                if (elements.size < 2) return
                try {
                    val addrHex = elements[0]
                    val sn = elements[1]
                    // Unlike openNotice, this branch logs before posting the same home-delete
                    // event.
                    Logger2.instance
                            .error("MPS:AgooMessageReceiver", "被移除家庭")
                    val pushEvent = EventMsg()
                    pushEvent.mode = "multi"
                    pushEvent.action = Action.HOME_DELETE_PUSH
                    pushEvent.data1 = addrHex
                    pushEvent.data2 = sn
                    EventBus.getDefault().post(pushEvent)
                } catch (e: Exception) {
                    Logger2.instance.error("MPS:AgooMessageReceiver", e.toString())
                }
            }
            6 -> {
                val msg = EventMsg()
                msg.mode = "multi"
                msg.action = Action.UPDATE_MEMBER
                // Identical to the type 6 handling in openNotice.
                msg.data1 = content
                EventBus.getDefault().post(msg)
            }
        }
    }
}
