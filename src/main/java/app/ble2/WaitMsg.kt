package app.ble2

import com.lorrotor.ralnolix.msg.EventMsg

class WaitMsg(val msg: EventMsg) {

    var state = 1

    val isWaiting: Boolean
        get() = this.state == 1

    fun complete() {
        this.state = 0
    }

    /**
     * Equality and hash use only msg, so a completed wrapper equals a waiting wrapper of the
     * same message.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is WaitMsg) {
            return false
        }
        return this.msg == other.msg
    }

    override fun hashCode(): Int {
        return this.msg.hashCode()
    }

    override fun toString(): String {
        return "WaitMsg(msg=${this.msg})"
    }
}
