package app.checks

import com.lorrotor.ralnolix.msg.EventMsg

/** Event-bus message checks: whether a message (named name in the caller) is sent in mode. */
object EventMsgChecks {
    @JvmStatic
    fun matches(msg: EventMsg, name: String, mode: String): Boolean = msg.mode == mode

    @JvmStatic
    fun isTarget(msg: EventMsg, name: String, mode: String): Boolean = msg.mode == mode
}
