/*
 * Runs the same two-step state machine on ContinuationImpl. The first resume checks the incoming
 * result and runs block with receiver and this object. The second resume returns the resumed
 * value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kb

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Like RestrictedSuspendFunctionCoroutine, but with an explicit CoroutineContext, so block runs inside that context.
 */
internal class SuspendFunctionCoroutine(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    private val block: Function2<Continuation<Any?>, Continuation<Any?>, Any?>,
    private val receiver: Continuation<Any?>
) : ContinuationImpl(completion, context) {
    private var label = 0

    /**
     * If block returns a value instead of suspending, step 1 is never entered. At either step, a
     * failed result is rethrown by getOrThrow.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (label) {
            0 -> {
                label = 1
                result.getOrThrow()
                this.block.invoke(this.receiver, this)
            }
            1 -> {
                label = 2
                result.getOrThrow()
            }
            else -> error("This coroutine had already completed")
        }
    }
}
