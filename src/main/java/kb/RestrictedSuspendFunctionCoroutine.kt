/*
 * Wraps a block that takes a receiver continuation and this continuation into a one-shot coroutine
 * on RestrictedContinuationImpl. The first resume runs the block, and the second passes its result
 * on to completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kb

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

internal class RestrictedSuspendFunctionCoroutine(
    completion: Continuation<Any?>,
    private val receiver: Continuation<Any?>,
    private val block: Function2<Continuation<Any?>, Continuation<Any?>, Any?>
) : RestrictedContinuationImpl(completion) {
    /**
     * Steps go 0, 1, 2, and any resume after step 2 throws.
     */
    private var label = 0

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
