package app.debug

// Reports a broken internal expectation (a repeated argument push, an impossible state):
// the message is raised as an IllegalStateException.
object DebugLog {
    @JvmStatic
    fun fail(message: String) {
        throw IllegalStateException(message)
    }

    @JvmStatic
    fun throwError(message: String) {
        throw IllegalStateException(message)
    }
}
