package app.ble2

import com.lorrotor.ralnolix.msg.EventMsg

class WaitMsg(val getMsg: EventMsg) {

    var state = 1

    val isWaiting: Boolean
        get() = this.state == 1

    fun complete() {
        this.state = 0
    }

    /**
     * Equality and hash use only getMsg, so a completed wrapper equals a waiting wrapper of the
     * same message.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is WaitMsg) {
            return false
        }
        return this.getMsg == other.getMsg
    }

    override fun hashCode(): Int {
        return this.getMsg.hashCode()
    }

    override fun toString(): String {
        return "WaitMsg(msg=${this.getMsg})"
    }
}
