/*
 * Runs when a push notification is tapped. It parses the notice's "data" extra, may store or post
 * what it carries, and then hands off to SplashActivity. onSysNoticeOpened checks a fixed-width
 * header, the target user id and a two-digit hex type, then splits the payload on "|" for types 2,
 * 3 and 5. Every branch ends in openSplashAndFinish, which starts SplashActivity only when
 * RalnolixApp tracks no activities, then finishes this one. Parsed results reach the app either
 * through Business.noticeMsg or as an EventMsg on the default EventBus.
 */
package com.lorrotor.ralnolix.ui.activity

import android.content.Intent
import android.os.Bundle
import org.greenrobot.eventbus.EventBus
import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.gateway.ViewHelpers
import app.util2.Logger2

class NoticeActivity : AndroidPopupActivity() {
    @JvmField
    val tag: String = "NoticeActivity"

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_notice)
    }

    override fun onParseFailed(intent: Intent?) {
        super.onParseFailed(intent)
        Logger2.logError(this.tag, "onParseFailed intent:$intent")
    }

    override fun onSysNoticeOpened(title: String?, summary: String?, extraMap: Map<String, String>) {
        Logger2.logError(
            this.tag,
            "onSysNoticeOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap
        )
        val data = extraMap["data"]
        if (data != null) {
            // Twenty-eight characters is the shortest string that fits the 26-character header,
            // one payload character and the closing "#". Anything shorter goes straight to the
            // splash.
            if (data.length <= 27) {
                openSplashAndFinish()
                return
            }
            // Expected format: "#P" + 12-digit number + 10-digit user id + 2 hex digits of type + payload + "#"
            if (data.startsWith("#P", false) && data.endsWith("#")) {
                // Characters 2 to 13 must parse as a Long, or the notice is dropped.
                val num = data.substring(2, 14)
                try {
                    java.lang.Long.parseLong(num)
                } catch (e: NumberFormatException) {
                    openSplashAndFinish()
                    return
                }
                // Characters 14 to 23 name the target user. With no logged-in UID the notice is
                // dropped. Otherwise it passes if the number equals Business.UID or is 0, compared
                // as numbers so that leading zeros do not matter. For example, "0000000042"
                // matches a UID of "42", and "0000000000" matches any logged-in user.
                val userId = data.substring(14, 24)
                try {
                    if (Business.UID.length == 0 ||
                        java.lang.Long.parseLong(userId) != java.lang.Long.parseLong(Business.UID) &&
                        java.lang.Long.parseLong(userId) != 0L
                    ) {
                        openSplashAndFinish()
                        return
                    }
                } catch (e: NumberFormatException) {
                    openSplashAndFinish()
                    return
                }
                // Characters 24 and 25 hold the type in hex, so "03" gives 3 and "0a" gives 10.
                // Types other than 2, 3 and 5 only open the splash.
                val typeHex = data.substring(24, 26)
                val msgType: Int = try {
                    typeHex.toInt(16)
                } catch (e: NumberFormatException) {
                    openSplashAndFinish()
                    return
                }
                // The payload is everything between the type and the trailing "#".
                val payload = data.substring(26, data.length - 1)
                if (msgType == 0) {
                    Logger2.logError("MPS:AgooMessageReceiver", "普通通知")
                    openSplashAndFinish()
                    return
                } else if (msgType == 5) {
                    // Type 5 needs at least two "|" fields, and every outcome still ends at the
                    // splash.
                    val params = payload.split("|")
                    if (params.size < 2) {
                        openSplashAndFinish()
                        return
                    }
                    try {
                        val first = params[0]
                        val second = params[1]
                        openSplashAndFinish()
                        return
                    } catch (e: Exception) {
                        openSplashAndFinish()
                        ViewHelpers.logException(e, Logger2, "MPS:AgooMessageReceiver")
                        return
                    }
                } else if (msgType == 2) {
                    val params2 = payload.split("|")
                    if (params2.size < 2) {
                        openSplashAndFinish()
                        return
                    }
                    try {
                        val first = params2[0]
                        val second = params2[1]
                        // Type 2 replaces Business.noticeMsg with a message aimed at
                        // "HomeInvitationFragment", whether or not any activity is running.
                        val business = Business
                        business.noticeMsg = EventMsg()
                        val eventMsg = business.noticeMsg
                        if (eventMsg != null) {
                            eventMsg.target = "HomeInvitationFragment"
                        }
                        openSplashAndFinish()
                        return
                    } catch (e: Exception) {
                        openSplashAndFinish()
                        ViewHelpers.logException(e, Logger2, "MPS:AgooMessageReceiver")
                        return
                    }
                } else if (msgType == 3) {
                    // Type 3 needs at least seven fields. Fields 2, 3 and 4 must parse as Int, and
                    // field 7 too when present, or the catch drops the notice. For example,
                    // "a|b|1|2|3|c|d" gives data1="a", data6="b", data7=1, data4=2, data2=3 and
                    // data3="c".
                    val params3 = payload.split("|")
                    if (params3.size < 7) {
                        openSplashAndFinish()
                        return
                    }
                    try {
                        val data1 = params3[0]
                        val data6 = params3[1]
                        val data7 = params3[2].toInt()
                        val data4 = params3[3].toInt()
                        val data2 = params3[4].toInt()
                        val data3 = params3[5]
                        val data5 = if (params3.size > 7) params3[7].toInt() else 0
                        val field6 = params3[6]
                        // With no activity tracked, the fields go into a new Business.noticeMsg
                        // aimed at "EventFragment". Otherwise the else branch posts them as a
                        // DEVICE_ALARM event with mode "multi".
                        if (RalnolixApp.instance.activityRefs.isEmpty()) {
                            val business7 = Business
                            business7.noticeMsg = EventMsg()
                            val eventMsg3 = business7.noticeMsg
                            if (eventMsg3 != null) {
                                eventMsg3.target = "EventFragment"
                            }
                            val eventMsg4 = business7.noticeMsg
                            if (eventMsg4 != null) {
                                eventMsg4.data1 = data1
                            }
                            val eventMsg5 = business7.noticeMsg
                            if (eventMsg5 != null) {
                                eventMsg5.data2 = data2
                            }
                            val eventMsg6 = business7.noticeMsg
                            if (eventMsg6 != null) {
                                eventMsg6.data3 = data3
                            }
                            val eventMsg7 = business7.noticeMsg
                            if (eventMsg7 != null) {
                                eventMsg7.data6 = data6
                            }
                            val eventMsg8 = business7.noticeMsg
                            if (eventMsg8 != null) {
                                eventMsg8.data7 = data7
                            }
                            // data4 and data5 are copied only when exactly eight fields arrive.
                            // With seven, or with nine or more, they are left unset.
                            if (params3.size == 8) {
                                val eventMsg9 = business7.noticeMsg
                                if (eventMsg9 != null) {
                                    eventMsg9.data4 = data4
                                }
                                val eventMsg10 = business7.noticeMsg
                                if (eventMsg10 != null) {
                                    eventMsg10.data5 = data5
                                }
                            }
                        } else {
                            val eventMsg11 = EventMsg()
                            eventMsg11.mode = "multi"
                            eventMsg11.action = Action.DEVICE_ALARM
                            eventMsg11.data1 = data1
                            eventMsg11.data2 = data2
                            eventMsg11.data3 = data3
                            eventMsg11.data6 = data6
                            eventMsg11.data7 = data7
                            if (params3.size == 8) {
                                eventMsg11.data4 = data4
                                eventMsg11.data5 = data5
                            }
                            EventBus.getDefault().post(eventMsg11)
                        }
                        openSplashAndFinish()
                        return
                    } catch (e: Exception) {
                        openSplashAndFinish()
                        ViewHelpers.logException(e, Logger2, "MPS:AgooMessageReceiver")
                        return
                    }
                }
                openSplashAndFinish()
            } else {
                openSplashAndFinish()
            }
        } else {
            openSplashAndFinish()
        }
    }

    /**
     * The splash is started only when RalnolixApp tracks no activities. A notice tapped while the
     * app is running just finishes this screen, leaving the existing stack in place.
     */
    fun openSplashAndFinish() {
        if (RalnolixApp.instance.activityRefs.isEmpty()) {
            Logger2.logError(this.tag, "startSplashActivity")
            startActivity(Intent(this, SplashActivity::class.java))
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.logError(this.tag, "onDestroy")
    }
}
