/*
 * A function object whose invoke never returns: every call throws IllegalStateException naming the
 * absent LocalLifecycleOwner.
 */
package app.compose

import kotlin.jvm.internal.i

object MissingLifecycleOwner : i<Nothing>(0), tb.a_2<Nothing> {
    override fun invoke(): Nothing {
        throw IllegalStateException(
            "CompositionLocal LocalLifecycleOwner not present"
        )
    }
}
