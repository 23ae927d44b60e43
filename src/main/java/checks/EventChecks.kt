package checks

import com.lorrotor.ralnolix.msg.EventMsg

/**
 * Event mode checks: true when msg (the parameter named by paramName) is posted in the given mode
 * ("single" or "multi"). The names are the forms callers use.
 */
object EventChecks {
    @JvmStatic fun matches(msg: EventMsg, paramName: String, mode: String): Boolean = msg.mode == mode
    @JvmStatic fun hasType(msg: EventMsg, paramName: String, mode: String): Boolean = matches(msg, paramName, mode)
    @JvmStatic fun isTarget(msg: EventMsg, paramName: String, mode: String): Boolean = matches(msg, paramName, mode)
}
