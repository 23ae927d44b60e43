package app.util2

import com.lorrotor.ralnolix.rn.modules.CallbackInvoker

/**
 * Adapts CallbackInvoker to a (Throwable) -> Unit function.
 */
class ThrowableForwarder(val callback: CallbackInvoker, val kind: Int) :
    Function1<Throwable, Unit> {
    override fun invoke(p1: Throwable) {
        // Every kind forwards the error the same way
        when (kind) {
            0 -> callback.invoke(p1)
            else -> callback.invoke(p1)
        }
    }
}
