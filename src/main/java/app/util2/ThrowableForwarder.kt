package app.util2

/**
 * Adapts an upload's error callback to a (Throwable) -> Unit function.
 */
class ThrowableForwarder(val callback: (Any?) -> Any?, val kind: Int) :
    Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        // Every kind forwards the error the same way
        when (kind) {
            0 -> callback.invoke(p1)
            else -> callback.invoke(p1)
        }
    }
}
