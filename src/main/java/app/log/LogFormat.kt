package app.log

import app.util2.Logger2

object LogFormat {

    /**
     * Logs prefix and message as one error line: ("updateAgreeVer:", "timeout") logs
     * "updateAgreeVer:timeout".
     */
    @JvmStatic
    fun logPrefixed(prefix: String, message: String?, logger: Logger2, tag: String) {
        logger.logError(tag, prefix + message)
    }
}
